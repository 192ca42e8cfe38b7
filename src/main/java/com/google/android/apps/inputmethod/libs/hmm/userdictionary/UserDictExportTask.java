/*
 * Background task that writes the user dictionaries of all given engine factories into one file at
 * a content URI. It opens one accessor per factory and writes the header. It then connects each
 * accessor's DictionaryExporter to the format's single Formatter, which feeds one shared
 * TsvFileWriter, so the dictionaries appear in factory order in the same file. Progress is
 * published as a running total across all dictionaries, and the accessors are closed once the
 * export returns.
 */
package com.google.android.apps.inputmethod.libs.hmm.userdictionary;

import android.content.Context;
import android.net.Uri;

import com.google.android.apps.inputmethod.libs.framework.core.Task;
import com.google.android.apps.inputmethod.libs.hmm.AbstractHmmEngineFactory;
import com.google.android.apps.inputmethod.libs.hmm.DictionaryAccessor;

import java.io.IOException;
import java.io.OutputStream;

import unnamed.Logger;
import unnamed.ProgressCallback;

/**
 * Background task to export a user dictionary.
 */
public class UserDictExportTask extends Task<Integer> {
    public final Context mContext;
    public final Uri mUri;
    public final AbstractHmmEngineFactory[] mEngineFactories;
    public final DictionaryFormat mDictionaryFormat;

    public UserDictExportTask(Context context, AbstractHmmEngineFactory[] engineFactories, DictionaryFormat dictionaryFormat, Uri uri) {
        mContext = context;
        mEngineFactories = engineFactories;
        mDictionaryFormat = dictionaryFormat;
        mUri = uri;
    }

    @Override
    protected Boolean doInBackground(Void... ignored) {
        // Accessors are closed after the export returns, whatever its result.
        DictionaryAccessor[] accessors = openDictionaries();
        boolean success = exportUserDictionary(accessors);
        closeDictionaries(accessors);
        return success;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Guards against a progress call that carries no values.
        if (progress.length != 0) {
            updateProgress(progress[0]);
        }
    }

    private DictionaryAccessor[] openDictionaries() {
        DictionaryAccessor[] accessors = new DictionaryAccessor[mEngineFactories.length];
        for (int i = 0; i < mEngineFactories.length; ++i) {
            accessors[i] = new DictionaryAccessor(mContext, mEngineFactories[i],
                    AbstractHmmEngineFactory.MutableDictionaryType.USER_DICTIONARY);
        }
        return accessors;
    }

    private boolean exportUserDictionary(DictionaryAccessor[] accessors) {
        boolean success = false;
        DictionaryFormat.Formatter formatter = mDictionaryFormat.getFormatter();
        try {
            OutputStream outputStream = mContext.getContentResolver().openOutputStream(mUri);
            TsvFileWriter writer = new TsvFileWriter(outputStream);
            // The header is written before the formatter is connected, so the title line precedes
            // every entry row.
            writer.writeFileHeader(mDictionaryFormat.getFileDescription());
            // One formatter and one writer serve every exporter in the loop below.
            formatter.connect(writer);
            int numDumpedEntries = 0;
            for (DictionaryAccessor accessor : accessors) {
                DictionaryExporter exporter = new DictionaryExporter(accessor);
                exporter.connect(formatter);
                // offset is the count already written by earlier dictionaries: if the first
                // dictionary wrote 1200, the second's report at 1000 publishes 2200.
                final int offset = numDumpedEntries;
                final int totalEntries = numDumpedEntries;
                final int delta = exporter.dump(new ProgressCallback<Integer, Void>() {
                    @Override
                    public Void apply(Integer numProcessedEntries) {
                        publishProgress(offset + numProcessedEntries);
                        // Yielding after each report lets other threads run during a long export.
                        Thread.yield();
                        return null;
                    }
                });
                // Adds this dictionary's accepted count to the running total used as the next
                // offset.
                numDumpedEntries = totalEntries + delta;
            }
            // success is set only after close has flushed the writer without throwing.
            writer.close();
            success = true;
        } catch (IOException e) {
            Logger.error("error exporting user dictionary", e);
        }

        return success;
    }

    private void closeDictionaries(DictionaryAccessor[] accessors) {
        for (DictionaryAccessor accessor : accessors) {
            accessor.close();
        }
    }
}
