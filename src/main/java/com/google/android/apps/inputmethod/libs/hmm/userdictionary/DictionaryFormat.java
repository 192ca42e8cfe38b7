package com.google.android.apps.inputmethod.libs.hmm.userdictionary;

import com.google.android.apps.inputmethod.libs.hmm.MutableDictionaryAccessorInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Interface for a way to export and import dictionaries.
 */
public interface DictionaryFormat {

    /**
     * A source of entries.
     */
    interface DictionaryEntrySource {
        /**
         * Connects a sink to this source.
         */
        void connect(DictionaryEntrySink sink);
    }


    /**
     * A sink accepting entries.
     */
    interface DictionaryEntrySink {
        /**
         * Called to write an entry to the sink.
         * @return Whether entry was written.
         */
        boolean write(MutableDictionaryAccessorInterface.Entry entry) throws DictionaryImportExportException;
    }


    /**
     * A producer of string data.
     */
    interface TextEntrySource {
        void connect(TextEntrySink sink);
    }


    /**
     * A consumer of string data.
     */
    interface TextEntrySink {
        boolean write(String[] tokens) throws IOException;
    }


    /**
     * Converts a dictionary entry into string fields.
     */
    abstract class Formatter implements DictionaryEntrySink, TextEntrySource {
        public TextEntrySink mSink;

        @Override
        public void connect(TextEntrySink sink) {
            mSink = sink;
        }
    }


    /**
     * Builds a dictionary entry from string fields.
     */
    abstract class Parser implements DictionaryEntrySource, TextEntrySink {
        public DictionaryEntrySink mSink;

        public Parser() {
        }

        @Override
        public void connect(DictionaryEntrySink sink) {
            mSink = sink;
        }
    }


    /**
     * Combines multiple sinks into one sink by distributing the incoming entries.
     */
    class Classifier implements DictionaryEntrySink {
        public final List<DictionaryEntrySink> mTargetSinks = new ArrayList<DictionaryEntrySink>();

        /**
         * Adds a sink, in the order of insertion.
         */
        public void addSink(DictionaryEntrySink sink) {
            mTargetSinks.add(sink);
        }

        /**
         * Clears the sinks.
         */
        public void clear() {
            mTargetSinks.clear();
        }

        /**
         * Returns the index of the sink to use.
         */
        @SuppressWarnings("unused")
        protected int getSinkIndex(MutableDictionaryAccessorInterface.Entry entry) {
            return 0;
        }

        /**
         * Sends entry to specified sink.
         */
        private boolean writeToSink(int sinkIndex, MutableDictionaryAccessorInterface.Entry entry)
                throws DictionaryImportExportException {
            boolean entryWritten = false;
            if (sinkIndex < mTargetSinks.size()) {
                entryWritten = mTargetSinks.get(sinkIndex).write(entry);
            }
            return entryWritten;
        }

        @Override
        public final boolean write(MutableDictionaryAccessorInterface.Entry entry)
                throws DictionaryImportExportException {
            int sinkIndex = getSinkIndex(entry);
            return writeToSink(sinkIndex, entry);
        }
    }

    String getNativeCharacterEncoding();
    String getFileDescription();
    Formatter getFormatter();
    Parser getParser();
    Classifier getClassifier();
}
