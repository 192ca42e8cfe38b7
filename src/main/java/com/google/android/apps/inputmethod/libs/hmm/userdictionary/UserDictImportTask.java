/*
 * Background task that reads a TSV file from a content URI and merges its rows into the user
 * dictionaries of the given engine factories. Rows flow from TsvFileReader into the format's
 * Parser, then into its Classifier, which routes each entry to one DictionaryImporter per
 * accessor, chosen by index in factory order. Every accessor must succeed at duplicateDictionary
 * before any file reading starts, and persist saves the result. A DictionaryImportExportException
 * stops loading but keeps the words imported so far, and its message is reported in runFinally.
 */
package com.google.android.apps.inputmethod.libs.hmm.userdictionary;

import android.content.Context;
import android.net.Uri;

import com.google.android.apps.inputmethod.libs.framework.core.Task;
import com.google.android.apps.inputmethod.libs.hmm.AbstractHmmEngineFactory;
import com.google.android.apps.inputmethod.libs.hmm.DictionaryAccessor;

import java.io.IOException;
import java.io.InputStream;

import unnamed.Logger;
import unnamed.ProgressCallback;

/**
 * Background task to import a user dictionary.
 */
public class UserDictImportTask extends Task<Integer> {
    public final Context mContext;
    public final Uri mUri;
    public final AbstractHmmEngineFactory[] mEngineFactories;
    public final DictionaryFormat mDictionaryFormat;

    /**
     * Holds the error that stopped loading, so runFinally can report its message id once the task
     * ends.
     */
    public DictionaryImportExportException mImportError;

    public UserDictImportTask(Context context,
            AbstractHmmEngineFactory[] factories, DictionaryFormat dictionaryFormat, Uri uri) {
        mContext = context;
        mEngineFactories = factories;
        mUri = uri;
        mDictionaryFormat = dictionaryFormat;
    }

    @Override
    protected Boolean doInBackground(Void... ignored) {
        boolean success = false;
        DictionaryAccessor[] accessors= openDictionaries();
        success = importUserDictionary(accessors);

        // Notify engine factories that the user dictionaries changed.
        for (AbstractHmmEngineFactory factory : mEngineFactories) {
            // The factories are notified whether or not the import succeeded.
            factory.notifyMutableDictionaryDataChanged(AbstractHmmEngineFactory.MutableDictionaryType.USER_DICTIONARY);
        }

        return success;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        if (progress.length != 0) {
            updateProgress(progress[0]);
        }
    }

    @Override
    protected void runFinally(boolean result) {
        if (mImportError != null) {
            // The error is reported even when the words read before it were saved, which tells the
            // user the import stopped partway.
            reportError(mImportError.getErrorMessageId());
        }
        super.runFinally(result);
    }

    private DictionaryAccessor[] openDictionaries() {
        DictionaryAccessor[] accessors = new DictionaryAccessor[mEngineFactories.length];
        for (int i = 0; i < mEngineFactories.length; ++i) {
            accessors[i] = new DictionaryAccessor(mContext, mEngineFactories[i],
                    AbstractHmmEngineFactory.MutableDictionaryType.USER_DICTIONARY);
        }
        return accessors;
    }

    private boolean importUserDictionary(DictionaryAccessor[] accessors) {
        boolean success = false;
        DictionaryFormat.Classifier classifier = mDictionaryFormat.getClassifier();
        // Clearing drops any sinks left from an earlier call, so sink i is the importer for
        // accessors[i].
        classifier.clear();
        for (DictionaryAccessor accessor : accessors) {
            // One failed duplication ends the import with false before the file is opened.
            if (!accessor.duplicateDictionary()) {
                return success;
            }
            // Insertion order defines the index returned by getSinkIndex; the default index of 0
            // sends every entry to the first factory's dictionary.
            classifier.addSink(new DictionaryImporter(accessor));
        }
        DictionaryFormat.Parser parser = mDictionaryFormat.getParser();
        try {
            InputStream inputStream = mContext.getContentResolver().openInputStream(mUri);
            // The format's native encoding applies only when the file starts with no recognized
            // byte order mark.
            TsvFileReader reader = new TsvFileReader(inputStream, mDictionaryFormat.getNativeCharacterEncoding());
            reader.connect(parser);
            // Connecting the parser to the classifier completes the chain reader, parser,
            // classifier, importers.
            parser.connect(classifier);
            reader.load(new ProgressCallback<Integer, Void>() {
                @Override
                public Void apply(Integer numProcessedEntries) {
                    // Counts lines that the parser accepted: one report per 100 lines, plus a
                    // final one.
                    publishProgress(numProcessedEntries);
                    return null;
                }
            });
            reader.close();
            // The result is true only if every accessor persists.
            success = saveAndCloseDictionaries(accessors);
        } catch (DictionaryImportExportException e) {
            // Save already imported words and propagate error.
            mImportError = e;
            // Raised, for example, when an importer finds its dictionary full; entries inserted
            // before that point are still persisted.
            success = saveAndCloseDictionaries(accessors);
        } catch (IOException e) {
            // Open or read failures are logged, and the method returns false without persisting.
            Logger.error("error importing user dictionary", e);
        }

        return success;
    }

    private boolean saveAndCloseDictionaries(DictionaryAccessor[] accessors) {
        // A failed persist turns the result false, but the loop still closes every accessor.
        boolean success = true;
        for (DictionaryAccessor accessor : accessors) {
            if (!accessor.persist()) {
                success = false;
            }
            accessor.close();
        }
        return success;
    }
}
