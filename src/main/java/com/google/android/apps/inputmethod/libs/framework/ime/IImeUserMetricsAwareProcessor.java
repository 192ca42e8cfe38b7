/*
 * Marks a processor that receives an IImeUserMetricsDelegate through its setter, to report metrics
 * through it.
 */
package com.google.android.apps.inputmethod.libs.framework.ime;

import com.google.android.apps.inputmethod.libs.framework.core.IImeUserMetricsDelegate;

/** A processor that logs metrics. */
public interface IImeUserMetricsAwareProcessor {

  void setImeUserMetricsDelegate(IImeUserMetricsDelegate delegate);
}
