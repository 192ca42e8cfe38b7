/*
 * Sets up the scrub gesture for the delete key in DELETE mode. Movement inside the key never
 * counts as slop, and the key has its own codes and threshold array.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.handler;

import android.view.KeyEvent;

import unnamed.Modes;

public class ScrubDeleteMotionEventHandler extends ScrubMotionEventHandler {
    public ScrubDeleteMotionEventHandler() {
        super(new ScrubMotionEventHandler.ScrubConfig(KeyEvent.KEYCODE_DEL, true,
                Modes.ScrubMode.DELETE, -10050, -10051, -10052, -10063, R.array.scrub_delete_thresholds));
    }
}
