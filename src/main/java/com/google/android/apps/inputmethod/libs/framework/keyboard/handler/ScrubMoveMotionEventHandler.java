/*
 * Sets up the scrub gesture for the space key in MOVE mode, which uses the minimum step size and
 * lets movement inside the key count as slop.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.handler;

import android.view.KeyEvent;

import unnamed.Modes;

public class ScrubMoveMotionEventHandler extends ScrubMotionEventHandler {
    public ScrubMoveMotionEventHandler() {
        super(new ScrubMotionEventHandler.ScrubConfig(KeyEvent.KEYCODE_SPACE, false,
                Modes.ScrubMode.MOVE, -10061, -10053, -10054, -10062, R.array.scrub_move_thresholds));
    }
}
