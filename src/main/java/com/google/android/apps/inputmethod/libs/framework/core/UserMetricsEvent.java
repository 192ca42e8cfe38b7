package com.google.android.apps.inputmethod.libs.framework.core;

/**
 * A data structure to represent a user action. This class is immutable.
 */
public final class UserMetricsEvent {
  public final String category;
  public final String action;
  public final String label;
  public final String encoded;

  /**
   * Constructs a UserMetricsEvent given a category, action and label.
   */
  public UserMetricsEvent(String category, String action, String label) {
    this.category = category;
    this.action = action;
    this.label = label;
    // Equality and hashing use only this joined string, so ("a/b", "c", "d") equals ("a", "b/c",
    // "d"), and null parts become "null".
    encoded = category + "/" + action + "/" + label;
  }

  @Override
  public int hashCode() {
    return encoded.hashCode();
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof UserMetricsEvent)) {
      return false;
    }
    return ((UserMetricsEvent) other).encoded.equals(encoded);
  }
}
