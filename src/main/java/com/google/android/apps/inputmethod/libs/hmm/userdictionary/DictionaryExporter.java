/*
 * Copies every entry of one dictionary accessor into the sink set by connect, counting only the
 * entries that the sink accepts. connect must be called before dump, which blocks, reports
 * progress through an optional callback and returns the accepted count.
 */
package com.google.android.apps.inputmethod.libs.hmm.userdictionary;

import com.google.android.apps.inputmethod.libs.hmm.DictionaryAccessor;
import com.google.android.apps.inputmethod.libs.hmm.MutableDictionaryAccessorInterface;

import unnamed.ProgressCallback;

/**
 * Exports the given dictionary.
 */
public class DictionaryExporter implements DictionaryFormat.DictionaryEntrySource {
    /**
     * With 2500 accepted entries, the callback fires at 1000 and 2000, then once more with 2500 at
     * the end.
     */
    public static final int PUBLISH_PROGRESS_INTERVAL = 1000;

    public final DictionaryAccessor mAccessor;
    /**
     * Set by connect; dump throws while it is still null.
     */
    public DictionaryFormat.DictionaryEntrySink mSink;

    public DictionaryExporter(DictionaryAccessor accessor) {
        mAccessor = accessor;
    }

    @Override
    public void connect(DictionaryFormat.DictionaryEntrySink sink) {
        mSink = sink;
    }

    /**
     * Dumps the entire dictionary. Will block until finished.
     *
     * @param progressCallback Optional callback that will be invoked every PUBLISH_PROGRESS_INTERVAL processed entries
     *                         and once when work is done.
     */
    public int dump(ProgressCallback<Integer, Void> progressCallback) throws DictionaryImportExportException {
        if (mSink == null) {
            throw new NullPointerException("DictionaryExporter has not been connected to a sink.");
        }

        int numDumpedEntries = 0;
        // A null array is handled like an empty dictionary, so dump then returns 0.
        MutableDictionaryAccessorInterface.Entry[] entries = mAccessor.getAllEntries();
        if (entries != null) {
            for (MutableDictionaryAccessorInterface.Entry entry : entries) {
                // Entries the sink rejects advance neither the progress count nor the returned
                // total.
                if (mSink.write(entry)) {
                    ++numDumpedEntries;
                    if (progressCallback != null && numDumpedEntries % PUBLISH_PROGRESS_INTERVAL == 0) {
                        progressCallback.apply(numDumpedEntries);
                    }
                }
            }
        }
        // The final report carries the total, even 0, so callers see completion when the total is
        // not a multiple of the interval.
        if (progressCallback != null) {
            progressCallback.apply(numDumpedEntries);
        }
        return numDumpedEntries;
    }
}
