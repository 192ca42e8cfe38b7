package com.google.android.apps.inputmethod.libs.framework.keyboard;

import android.content.Context;

/** The look of the keyboards: applied to the context their views inflate in. */
public interface IKeyboardTheme {

  /** Part of the cache key of what is built under this theme, such as keyboard definitions. */
  String getResourceCacheKey();

  /** Applies the theme's style to the context's theme. */
  void applyToContext(Context context);
}
