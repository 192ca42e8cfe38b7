package com.google.android.apps.inputmethod.libs.framework.core;

import java.util.Map;

/**
 * The feature one tap on the access points bar opens directly, when one-tap search is on: its
 * access point, the soft key that stands for it on the bar, and how it is launched.
 */
public interface IAccessPointOneTapFeatureProvider {

  String getAccessPointId();

  /** The id of the bar's soft key definition for the feature. */
  int getSoftKeyId();

  /** The parameters the feature is launched with. */
  Map<String, Object> getParams();

  /** Called after the feature was launched by one tap. */
  void onLaunched();
}
