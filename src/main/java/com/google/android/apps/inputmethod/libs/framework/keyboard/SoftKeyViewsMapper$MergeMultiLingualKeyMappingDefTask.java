/*
 * Merges the key definitions of several layouts into one KeyMappingDef on a background thread.
 * Each layout is filed under its SparseArray key, pairing every softKeyDefs entry with the keys
 * entry at the same index. Cancellation is checked once per layout, before any of its keys are
 * added, and returns null. On normal completion the merged definition goes to the listener on the
 * UI thread; after cancellation the empty onCancelled runs instead, so the listener hears nothing.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyMappingDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.SoftKeyDef;

import unnamed.KeyDefMapping;

/**
 * An AsyncTask to merge multi-lingual keyboard definitions according to the
 * {@link KeyMappingDef} into one.
 */
public final class SoftKeyViewsMapper$MergeMultiLingualKeyMappingDefTask extends
        AsyncTask<Void, Void, KeyMappingDef> {

    public interface Listener {

        /**
         * Callback after computation of the merged KeyMappingDef.
         */
        void onComplete(AsyncTask<Void, Void, KeyMappingDef> task,
                        KeyMappingDef mergedDef);
    }

    private final SparseArray<KeyDefMapping> layouts;
    private final Listener listener;

    public SoftKeyViewsMapper$MergeMultiLingualKeyMappingDefTask(
            SparseArray<KeyDefMapping> layouts, Listener listener) {
        this.layouts = layouts;
        this.listener = listener;
    }

    @Override
    protected final KeyMappingDef doInBackground(Void[] params) {
        // A single builder collects the entries of every layout, so the result holds the pairs
        // from all layouts together.
        KeyMappingDef.Builder builder = KeyMappingDef.builder(false);
        int size = layouts.size();
        for (int i = 0; i < size; i++) {
            int keyId = layouts.keyAt(i);
            KeyDefMapping layout = layouts.valueAt(i);

            // process this layout
            // The following process relies on a pair of arrays having exactly
            // one-one mapping
            if (isCancelled()) {
                return null;
            }

            // The loop runs over keys.length and indexes softKeyDefs with the same index, so
            // softKeyDefs must be at least that long.
            int numKeyDefs = layout.keys.length;
            for (int j = 0; j < numKeyDefs; j++) {
                SoftKeyDef keyDef = ((SoftKeyDef[]) layout.softKeyDefs)[j];
                if (keyDef != null) {
                    int originalKeyId = keyDef.id;
                }
                // Null key definitions are still put, paired with their key.
                builder.put(keyId,
                        keyDef,
                        layout.keys[j]);
            }
        }
        return builder.build();
    }

    @Override
    protected final void onCancelled(KeyMappingDef arg0) {
    }

    @Override
    protected final void onPostExecute(KeyMappingDef result) {
        // AsyncTask runs this on the UI thread, and only when the task was not cancelled.
        listener.onComplete(this, result);
    }

}
