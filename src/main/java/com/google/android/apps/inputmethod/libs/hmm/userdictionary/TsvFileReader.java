package com.google.android.apps.inputmethod.libs.hmm.userdictionary;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.util.regex.Pattern;

import unnamed.ProgressCallback;

/**
 * Reads a user dictionary import file in Tab separated value format.
 * Empty lines and lines matching the comment marker pattern are ignored.
 */
public class TsvFileReader implements DictionaryFormat.TextEntrySource {
    public static final String NATIVE_ENCODING = "UTF-8";

    public static final int PUBLISH_PROGRESS_INTERVAL = 100;
    public static final int MAX_LINE_LENGTH = 1024;
    public static final int MAX_BOM_SIZE = 4;

    public static final Pattern COMMENT_LINE_MARKER_PATTERN = Pattern.compile("^#");
    public static final String[] FIELD_SEPARATORS = {
        "\t",  // tab
        " ",
    };
    public static final Bom[] BOM_BY_ENCODING = {
        new Bom(new byte[] { (byte) 0xef, (byte) 0xbb, (byte) 0xbf }, NATIVE_ENCODING),
        new Bom(new byte[] { (byte) 0xff, (byte) 0xfe }, "UTF-16LE"),
        new Bom(new byte[] { (byte) 0xfe, (byte) 0xff }, "UTF-16BE")
    };

    public final BufferedReader mReader;
    public DictionaryFormat.TextEntrySink mSink;

    /**
     * Opens the specified file to read import entries from, and selects native encoding.
     */
    public TsvFileReader(String filename) throws IOException {
        this(filename, NATIVE_ENCODING);
    }

    /**
     * Opens the specified file to read import entries from.
     */
    public TsvFileReader(String filename, String fileEncoding) throws IOException {
        this(new FileInputStream(filename), fileEncoding);
    }

    public TsvFileReader(InputStream inputStream, String fileEncoding) throws IOException {
        PushbackInputStream pushbackInputStream = new PushbackInputStream(inputStream, MAX_BOM_SIZE);
        // BOM might override specified encoding.
        fileEncoding = detectFileEncoding(pushbackInputStream, fileEncoding);
        mReader = new BufferedReader(new InputStreamReader(pushbackInputStream, fileEncoding));
    }

    private String detectFileEncoding(PushbackInputStream in, String defaultEncoding) throws IOException {
        String charset = defaultEncoding;
        byte[] buffer = new byte[MAX_BOM_SIZE];
        int numBytesRead = in.read(buffer, 0, MAX_BOM_SIZE);
        for (Bom bom : BOM_BY_ENCODING) {
            if (bom.matchesBuffer(buffer, numBytesRead)) {
                numBytesRead -= bom.bytes.length;
                if (numBytesRead > 0) {
                    in.unread(buffer, bom.bytes.length, numBytesRead);
                }
                charset = bom.encoding;
                return charset;
            }
        }
        if (numBytesRead > 0) {
            in.unread(buffer, 0, numBytesRead);
        }
        return charset;
    }

    @Override
    public void connect(DictionaryFormat.TextEntrySink sink) {
        mSink = sink;
    }

    public void close() throws IOException {
        mReader.close();
    }

    /**
     * Loads all the words from the file and writes them to the connected sink.
     *
     * @param progressCallback Optional callback that will be invoked every PUBLISH_PROGRESS_INTERVAL
     *        processed entries and once after all were processed.
     */
    public int load(ProgressCallback<Integer, Void> progressCallback) throws IOException {
        if (mSink == null) {
            throw new NullPointerException("TsvFileReader has not been connected to a sink.");
        }
        int numProcessedEntries = 0;
        String currentLine;
        while ((currentLine = mReader.readLine()) != null) {
            // Skip empty lines and comments.
            if (currentLine.isEmpty()) {
                continue;
            } else if (currentLine.length() > MAX_LINE_LENGTH) {
                throw new IOException("Line too long.");
            } else if (currentLine.indexOf('\0') != -1) {
                throw new IOException("Invalid character encountered.");
            } else if (COMMENT_LINE_MARKER_PATTERN.matcher(currentLine).find()) {
                continue;
            }

            String[] triple = splitValues(currentLine);
            if (mSink.write(triple)) {
                ++numProcessedEntries;
                if (progressCallback != null && numProcessedEntries % PUBLISH_PROGRESS_INTERVAL == 0) {
                    progressCallback.apply(numProcessedEntries);
                }
            }
        }
        if (progressCallback != null) {
            progressCallback.apply(numProcessedEntries);
        }
        return numProcessedEntries;
    }

    private String[] splitValues(String text) {
        // Detect column separator.
        for (String separator : FIELD_SEPARATORS) {
            // Adhere to order of specified separators.
            if (text.indexOf(separator) >= 0) {
                return text.split(separator);
            }
        }

        // No separator found, assume single column input.
        return new String[] {
            text
        };
    }


    /**
     * Represents BOMs for different encodings.
     */
    static class Bom {
        public final byte[] bytes;
        public final String encoding;

        public Bom(byte[] bytes, String encoding) {
            this.bytes = bytes;
            this.encoding = encoding;
        }

        public boolean matchesBuffer(byte[] buffer, int numBytesRead) {
            boolean matches = false;
            int numBytesToMatch = bytes.length;
            if (numBytesRead >= numBytesToMatch) {
                for (int offset = 0; offset < numBytesToMatch; ++offset) {
                    if (buffer[offset] != bytes[offset]) {
                        return false;
                    }
                }
                matches = true;
            }
            return matches;
        }
    }
}
