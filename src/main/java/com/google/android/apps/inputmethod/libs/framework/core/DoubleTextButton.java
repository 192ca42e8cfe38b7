/*
 * Button whose label switches between the "textActivated" and "textInactivated" layout attribute
 * strings, following its activated state when it is built and on each setActivated call.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import unnamed.AttributeReader;

/**
 * A Button convenience class that displays a text according to the activated state of the button.
 */
public class DoubleTextButton extends Button {

  private String inactivatedText;
  private String activatedText;

  public DoubleTextButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    activatedText = AttributeReader.getString(context, attrs, null, "textActivated");
    inactivatedText = AttributeReader.getString(context, attrs, null, "textInactivated");
    // Sets the label for the starting state, since setActivated may never be called.
    setText(isActivated() ? activatedText : inactivatedText);
  }

  @Override
  public void setActivated(boolean activated) {
    super.setActivated(activated);
    setText(activated ? activatedText : inactivatedText);
  }
}
