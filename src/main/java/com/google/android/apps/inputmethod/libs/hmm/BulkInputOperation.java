/*
 * The two ways a bulk input can relate to the one before it.
 */
package com.google.android.apps.inputmethod.libs.hmm;

/** Whether a bulk input starts anew or extends the last bulk input. */
public enum BulkInputOperation {
  NEW, APPEND
}
