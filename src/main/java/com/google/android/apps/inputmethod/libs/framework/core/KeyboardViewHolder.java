package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import unnamed.KeyboardViewSwitchAnimators;

/**
 * Holds the view of one keyboard view type (header, body, floating candidates) or of an
 * extension, and tells its delegate when it starts or stops showing one.
 */
public class KeyboardViewHolder extends SingleViewHolder {

  /** Told when the holder starts or stops showing a view. */
  public interface Delegate {
    void onKeyboardViewShown(KeyboardViewHolder holder);

    void onKeyboardViewHidden(KeyboardViewHolder holder);
  }

  /** Run when the view changes; may be null. */
  public KeyboardViewSwitchAnimators switchAnimators;
  public Delegate delegate;
  /** The IME and keyboard type whose view is shown. */
  public String imeId;
  public int keyboardTypeId;

  public KeyboardViewHolder(Context context) {
    super(context);
  }

  public KeyboardViewHolder(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /** Shows the view (or none) of the given IME's keyboard type. */
  public void setView(View view, String imeId, int keyboardTypeId) {
    this.imeId = imeId;
    this.keyboardTypeId = keyboardTypeId;
    View oldView = getChildView(this);
    if (oldView == view) {
      return;
    }
    setChildView(view);
    if (switchAnimators != null) {
      switchAnimators.onKeyboardViewSwitched(oldView, view);
    }
    if (delegate != null) {
      if (view != null) {
        delegate.onKeyboardViewShown(this);
      } else {
        delegate.onKeyboardViewHidden(this);
      }
    }
  }
}
