package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;
import android.content.res.Resources;

/** A class containing utility methods that are generic. */
public final class Utils {

  /** @return The full ID used to refer to a given resource. */
  public static String getResourceName(Context context, int id) {
    try {
      return context.getResources().getResourceName(id);
    } catch (Resources.NotFoundException e) {
      // An unknown ID falls back to its hex form, so 0x7f010001 gives "#0x7f010001".
      return "#0x" + Integer.toHexString(id);
    }
  }

  /** @return The human readable name for the given resource ID. */
  public static String getResourceEntryName(Context context, int id) {
    try {
      return context.getResources().getResourceEntryName(id);
    } catch (Resources.NotFoundException e) {
      // Same hex fallback as getResourceName when the ID is not found.
      return "#0x" + Integer.toHexString(id);
    }
  }
}
