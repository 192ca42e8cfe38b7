package com.google.android.apps.inputmethod.libs.framework.keyboard;

import android.view.View;

/** Listens to the touch, hover and click callbacks of soft key views. */
public interface SoftKeyViewListener extends View.OnTouchListener, View.OnClickListener,
    View.OnLongClickListener, View.OnHoverListener {
}
