/*
 * Reads a range element's from, to, param and skip attributes into an immutable descriptor, or
 * null when the element is incomplete. The skip list is split by a caller-supplied splitter or, by
 * default, a comma splitter that trims whitespace. Only positive skip codes are kept, and they are
 * stored in ascending order. Handler is a callback that takes a text value together with the
 * looper's param.
 */
package com.google.android.apps.inputmethod.libs.framework.core.metadata;

import android.text.TextUtils;
import android.util.AttributeSet;

import com.google.android.apps.inputmethod.libs.experiments.UrgentSignalsProcessor;
import unnamed.Splitter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.xmlpull.v1.XmlPullParserException;

import unnamed.BitmapUtils;
import unnamed.CharMatcher;
import unnamed.EmptyArrays;
import unnamed.SplitterStrategy;
import unnamed.TrimStrategy;

public final class UnicodeRangeLooper {

    public interface Handler {

        /**
         * Receives one text value and the looper's param; may reject it by throwing
         * XmlPullParserException.
         */
        void handle(String text, String param) throws XmlPullParserException;

    }

    private static Splitter defaultSplitter;

    // Comma splitter with trimmed results, used when no splitter is given.
    static {
        CharMatcher separator = CharMatcher.is(',');
        UrgentSignalsProcessor.process(separator);
        Splitter splitter = new Splitter(new SplitterStrategy(separator));
        TrimStrategy trimmer = TrimStrategy.WHITESPACE;
        UrgentSignalsProcessor.process(trimmer);
        defaultSplitter = new Splitter(splitter.strategy, splitter.omitEmptyStrings, trimmer, splitter.limit);
    }

    /**
     * Returns null unless from and to both parse to positive values and param is non-empty; from
     * is not checked against to. Example: from=65, to=90, param="p", skip="75, 70" with the
     * default splitter gives parts "75" and "70", so skipCodes becomes [70, 75].
     */
    public static UnicodeRangeLooper fromAttributes(AttributeSet attrs, Splitter splitter) {
        UnicodeRangeLooper ret;
        int from = BitmapUtils.parseInt(attrs.getAttributeValue(null, "from"));
        if (from <= 0) {
            ret = null;
        } else {
            int to = BitmapUtils.parseInt(attrs.getAttributeValue(null, "to"));
            if (to <= 0) {
                ret = null;
            } else {
                String param = attrs.getAttributeValue(null, "param");
                if (TextUtils.isEmpty(param)) {
                    ret = null;
                } else {
                    String skip = attrs.getAttributeValue(null, "skip");
                    // After this fallback, the single-code branch below runs only if
                    // defaultSplitter is itself null.
                    if (splitter == null) {
                        splitter = defaultSplitter;
                    }
                    int[] skipCodes;
                    if (TextUtils.isEmpty(skip)) {
                        skipCodes = EmptyArrays.EMPTY_INT_ARRAY;
                    } else if (splitter == null) {
                        int code = BitmapUtils.parseInt(skip);
                        if (code > 0) {
                            skipCodes = new int[] {code};
                        } else {
                            skipCodes = EmptyArrays.EMPTY_INT_ARRAY;
                        }
                    } else {
                        ArrayList<Integer> codes = new ArrayList<>();
                        for (String part : splitter.split((CharSequence) skip)) {
                            // Parts that parse to zero or less are dropped rather than failing the
                            // whole element.
                            int code = BitmapUtils.parseInt(part);
                            if (code > 0) {
                                codes.add(Integer.valueOf(code));
                            }
                        }
                        if (codes.isEmpty()) {
                            skipCodes = EmptyArrays.EMPTY_INT_ARRAY;
                        } else {
                            skipCodes = BitmapUtils.toIntArray((Collection) codes);
                        }
                    }
                    if (skipCodes != null) {
                        // Sorting keeps skipCodes ascending whatever order the attribute listed
                        // them in.
                        Arrays.sort(skipCodes);
                    }
                    ret = new UnicodeRangeLooper(from, to, skipCodes, param);
                }
            }
        }
        return ret;
    }

    public final int from;

    public final int to;

    public final int[] skipCodes;

    public final String param;

    /**
     * Fixed two-char buffer allocated once per instance.
     */
    public final char[] rangeChars = new char[2];

    /**
     * Reached only through fromAttributes, which has already validated from, to and param;
     * skipCodes is stored as given.
     */
    private UnicodeRangeLooper(int from, int to, int[] skipCodes, String param) {
        this.from = from;
        this.to = to;
        this.skipCodes = skipCodes;
        this.param = param;
    }

}
