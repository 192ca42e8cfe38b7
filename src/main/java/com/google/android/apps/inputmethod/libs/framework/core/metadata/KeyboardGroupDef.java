/*
 * Holds a keyboard group's name, scale and, for each KeyboardType, its key codes, an enabled flag
 * and a timestamp, all copied from a KeyboardGroupBuilder. The three per-type arrays are indexed
 * by the enum ordinal. A null builder gives the EMPTY group: null name, scale 1 and default-filled
 * arrays.
 */
package com.google.android.apps.inputmethod.libs.framework.core.metadata;

import unnamed.KeyboardGroupBuilder;

public final class KeyboardGroupDef {

    public static final KeyboardGroupDef EMPTY = new KeyboardGroupDef(null);

    public enum KeyboardType {
        PRIME, DIGIT, SYMBOL, SMILEY, EMOTICON, WEB, RECENT, SEARCH_RESULT, POPUP
    }

    public static KeyboardGroupBuilder newBuilder() {
        return new KeyboardGroupBuilder();
    }

    public final String name;
    public final float scale;
    /**
     * One slot per KeyboardType, nine in all, addressed by ordinal.
     */
    public final int[][] keyboardCodes = new int[KeyboardType.values().length][];
    public final boolean[] enabled = new boolean[KeyboardType.values().length];
    public final long[] timestamps = new long[KeyboardType.values().length];

    public KeyboardGroupDef(KeyboardGroupBuilder builder) {
        if (builder != null) {
            this.name = builder.name;
            this.scale = builder.scale;
            // Builder arrays must hold at least one entry per KeyboardType; inner code arrays are
            // shared by reference, not copied.
            for (int i = 0; i < keyboardCodes.length; i++) {
                this.keyboardCodes[i] = builder.keyboardCodes[i];
                this.enabled[i] = builder.enabled[i];
                this.timestamps[i] = builder.timestamps[i];
            }
        } else {
            // Arrays stay at defaults: null codes, false, 0.
            this.name = null;
            this.scale = 1;
        }
    }

}
