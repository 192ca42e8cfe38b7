/*
 * Shows one selectable keyboard layout per name in a string array and marks the stored choices as
 * selected. After inflation, each background image is paired with its checkmark by index, and each
 * checkmark's selected state is set from the stored set. Each background then gets a click
 * listener that shares the checkmark array, that set, the names and the preferences.
 */
package com.google.android.apps.inputmethod.hindi.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Set;

import unnamed.CandidateClickListener;
import unnamed.StringArrays;
import unnamed.ExperimentConfig;

/**
 * Keyboard selection page for hindi language bundle.
 */
public class FirstRunKeyboardSelectionPage
    extends LinearLayout {

  public FirstRunKeyboardSelectionPage(Context context) {
    super(context);
  }

  public FirstRunKeyboardSelectionPage(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FirstRunKeyboardSelectionPage(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onFinishInflate() {
    Resources resources = getResources();
    String[] keyboardNames = resources.getStringArray(R.strarr.first_run_keyboard_names);
    ImageView[] backgroundImages = new ImageView[] {
        (ImageView) findViewById(R.id.qwerty_background),
        (ImageView) findViewById(R.id.inscript_background),
        (ImageView) findViewById(R.id.indicqwerty_background)
    };
    final ImageView[] checkmarkImages = new ImageView[] {
        (ImageView) findViewById(R.id.qwerty_checkmark),
        (ImageView) findViewById(R.id.inscript_checkmark),
        (ImageView) findViewById(R.id.indicqwerty_checkmark)
    };
    ExperimentConfig prefs = ExperimentConfig.getInstance(getContext());
    // The default passed is every name in the array as a set, which is used when no stored value
    // applies.
    Set keyboards =
        prefs.getStringSet(R.xml.first_run_keyboards_key, StringArrays.toSet(keyboardNames));
    // The loop runs over the name array, so that array must not hold more than the three image
    // pairs; otherwise the array indexing throws.
    for (int i = 0; i < keyboardNames.length; ++i) {
      checkmarkImages[i].setSelected(keyboards.contains(keyboardNames[i]));
      backgroundImages[i].setOnClickListener(
          new CandidateClickListener(
              this, checkmarkImages, i, keyboards, resources, keyboardNames, prefs));
    }
  }

}
