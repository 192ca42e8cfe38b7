/*
 * newInstance builds a fresh SoftKeysDefManager from the given context on every call; the factory
 * keeps no state of its own.
 */
package com.google.android.apps.inputmethod.libs.framework.core.metadata;

import android.content.Context;

import com.google.android.apps.inputmethod.libs.framework.core.KeyBasedInstanceContainer;

/** Creates the {@link SoftKeysDefManager} of a context. */
final class SoftKeysDefManagerFactory
    implements KeyBasedInstanceContainer.Creator<Context, SoftKeysDefManager> {
  @Override
  public SoftKeysDefManager newInstance(Context context) {
    return new SoftKeysDefManager(context);
  }
}
