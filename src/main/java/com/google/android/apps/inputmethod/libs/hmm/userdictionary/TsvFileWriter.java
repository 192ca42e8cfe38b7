/*
 * Writes token arrays as tab-joined lines to a UTF-16LE character stream. Callers write the header
 * first, then any number of rows through write, then call close so the buffered text reaches the
 * stream.
 */
package com.google.android.apps.inputmethod.libs.hmm.userdictionary;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import unnamed.Joiner;

/**
 * Writes out entries in TSV encoding with UTF-16LE.
 */
public class TsvFileWriter implements DictionaryFormat.TextEntrySink {
    public static final String OUTPUT_FILE_ENCODING = "UTF-16LE";
    /**
     * The title line begins with "#", so TsvFileReader skips it as a comment when the file is read
     * back.
     */
    public static final String FILE_HEADER = "# %s\n";
    /**
     * In UTF-16LE this character becomes the bytes FF FE, which TsvFileReader matches to choose
     * UTF-16LE over its default encoding.
     */
    public static final String BOM = "\uFEFF";

    public static final Joiner mJoiner = Joiner.on('\t');
    public final BufferedWriter mWriter;

    public TsvFileWriter(String filename) throws FileNotFoundException, UnsupportedEncodingException {
        this(new FileOutputStream(filename));
    }

    public TsvFileWriter(OutputStream outputStream) throws UnsupportedEncodingException {
        mWriter = new BufferedWriter(new OutputStreamWriter(outputStream, OUTPUT_FILE_ENCODING));
    }

    @Override
    public boolean write(String[] tokens) throws IOException {
        boolean wroteTriple = true;
        // Null or empty arrays write nothing and return false, so counting callers do not count
        // them.
        if (tokens == null || tokens.length == 0) {
            wroteTriple = false;
        } else {
            // For example, {"a", "b", "c"} becomes the line "a\tb\tc" followed by a newline.
            mWriter.write(mJoiner.join(tokens));
            mWriter.write("\n");
        }
        return wroteTriple;
    }

    public void close() throws IOException {
        // Closing flushes the buffer, so text still held there is written out at this point.
        mWriter.close();
    }

    /**
     * Writes the standard file header consisting of the BOM and the formatted title.
     */
    public void writeFileHeader(String title) throws IOException {
        mWriter.write(BOM + String.format(FILE_HEADER, title));
    }
}
