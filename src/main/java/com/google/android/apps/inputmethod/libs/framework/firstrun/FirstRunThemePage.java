/*
 * Shows the two first-run theme choices, marks the one stored in preferences as selected, and
 * gives each image a click listener that receives both images and the preferences.
 */
package com.google.android.apps.inputmethod.libs.framework.firstrun;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import unnamed.FirstThemeClickListener;
import unnamed.SecondThemeClickListener;
import unnamed.ExperimentConfig;

/**
 * This class is responsible for first run theme page.
 */
public class FirstRunThemePage extends LinearLayout {
  public FirstRunThemePage(Context context) {
    super(context);
  }

  public FirstRunThemePage(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FirstRunThemePage(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onFinishInflate() {
    // Both images must exist in the layout, because the code below uses them with no null check.
    ImageView firstTheme = (ImageView) findViewById(R.id.select_first_theme);
    ImageView secondTheme = (ImageView) findViewById(R.id.select_second_theme);
    ExperimentConfig userPreferences = ExperimentConfig.getInstance(getContext());
    Resources res = getResources();
    // With no stored value, the default theme string is compared instead; a value naming neither
    // theme leaves both images unselected.
    String defaultTheme = res.getString(R.xml.first_run_default_theme);
    String selectedTheme =
        userPreferences.getString(R.xml.first_run_theme_key, defaultTheme);
    // Both are cleared first so that at most one ends up selected.
    firstTheme.setSelected(false);
    secondTheme.setSelected(false);
    if (selectedTheme.equals(res.getString(R.xml.first_run_first_theme))) {
      firstTheme.setSelected(true);
    } else if (selectedTheme.equals(res.getString(R.xml.first_run_second_theme))) {
      secondTheme.setSelected(true);
    }

    firstTheme.setOnClickListener(new FirstThemeClickListener(this, firstTheme, secondTheme, userPreferences));
    secondTheme.setOnClickListener(new SecondThemeClickListener(this, firstTheme, secondTheme, userPreferences));
  }
}
