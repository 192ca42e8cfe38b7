/*
 * Holds the four padding values with package access, all 0 until set.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

/** The paddings of a key view, kept to give them to the keys laid out in its place. */
final class SoftKeyPaddings {
  int top;
  int bottom;
  int left;
  int right;
}
