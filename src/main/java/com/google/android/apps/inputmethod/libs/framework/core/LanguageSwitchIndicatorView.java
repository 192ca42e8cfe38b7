package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Names the language just switched to, in a small popup by the cursor while a hardware keyboard
 * types; it goes after {@link #displayDuration}.
 */
public class LanguageSwitchIndicatorView extends TextView {
  /** The popup's animation style. */
  public int animationStyle = android.R.style.Animation_Toast;
  public long displayDuration = 1500L;

  public LanguageSwitchIndicatorView(Context context) {
    this(context, null);
  }

  public LanguageSwitchIndicatorView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setGravity(Gravity.CENTER);
    setBackgroundColor(0xe0424242);
    setTextColor(Color.WHITE);
    int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
    setPadding(padding, padding / 2, padding, padding / 2);
  }

  /** Shows the language's name (a string resource); 0 clears it. */
  public void setIndicator(int languageResId) {
    if (languageResId == 0) {
      setText(null);
      setVisibility(View.GONE);
    } else {
      setText(languageResId);
      setVisibility(View.VISIBLE);
    }
  }
}
