package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardViewDef;

/**
 * The keyboard service's input view: the keyboard area with the holders of the keyboard's header
 * and body views and of an open extension's, and the one-handed mode's side frames.
 */
public class InputView extends LinearLayout {
  public boolean fullscreen;

  public InputView(Context context) {
    super(context);
  }

  public InputView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /** The holder of the keyboard's view of the type; null for floating candidates. */
  public KeyboardViewHolder getKeyboardViewHolder(KeyboardViewDef.Type type) {
    return holder(type, R.id.keyboard_header_view_holder, R.id.keyboard_body_view_holder);
  }

  /** The holder of an extension's view of the type; null for floating candidates. */
  public KeyboardViewHolder getExtensionViewHolder(KeyboardViewDef.Type type) {
    return holder(type, R.id.extension_header_view_holder, R.id.extension_body_view_holder);
  }

  private KeyboardViewHolder holder(KeyboardViewDef.Type type, int headerId, int bodyId) {
    switch (type) {
      case HEADER:
        return (KeyboardViewHolder) findViewById(headerId);
      case BODY:
        return (KeyboardViewHolder) findViewById(bodyId);
      default:
        return null;
    }
  }

  /**
   * In fullscreen mode the extracted text takes the space above; the keyboard area is laid out the
   * same in both modes, so only the mode is kept.
   */
  public void setFullscreen(boolean fullscreen) {
    this.fullscreen = fullscreen;
  }
}
