/*
 * Fills and drives one tutorial page. bind fills the title and text, shows or hides the picture,
 * and looks up the practice field and gives it the input type; resume and pause then move the
 * focus onto and off that field, and close ends the page as pause does. bind must run first, since
 * it alone sets the field the other methods use.
 */
package com.google.android.apps.inputmethod.libs.framework.firstrun;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.TutorialPageData;

/**
 * One tutorial page: its title, text and picture, and a field to try the keyboard in, typed with
 * the tutorial's keyboard mode (an input type).
 */
public class TutorialPageView extends LinearLayout {
  private EditText practiceField;

  public TutorialPageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void bind(int position, TutorialPageData page, int keyboardMode,
      InputMethodSubtype subtype, long keyboardId, String imeId, TutorialOverlayView overlay) {
    ((TextView) findViewById(R.id.tutorial_page_title)).setText(page.title);
    ((TextView) findViewById(R.id.tutorial_page_text)).setText(page.text);
    ImageView image = (ImageView) findViewById(R.id.tutorial_page_image);
    // An image resource id of 0 means the page has no picture, so the view is removed from the
    // layout rather than left empty.
    if (page.imageResId != 0) {
      image.setImageResource(page.imageResId);
    } else {
      image.setVisibility(View.GONE);
    }
    practiceField = (EditText) findViewById(R.id.tutorial_page_input);
    practiceField.setInputType(keyboardMode);
  }

  /** The page is shown: its field takes the focus, so the keyboard can be tried on it. */
  public void resume() {
    practiceField.requestFocus();
  }

  /** The page is left: what was typed on it is dropped. */
  public void pause() {
    practiceField.clearFocus();
    practiceField.setText(null);
  }

  public void close() {
    pause();
  }
}
