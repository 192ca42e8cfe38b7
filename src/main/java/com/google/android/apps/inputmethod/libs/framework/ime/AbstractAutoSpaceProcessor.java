/*
 * Abstract processor base that implements both processor interfaces and holds one StringBuilder,
 * empty when created.
 */
package com.google.android.apps.inputmethod.libs.framework.ime;

public abstract class AbstractAutoSpaceProcessor implements IImeProcessor, IImeContextAwareProcessor {

  private StringBuilder mLastCommittedText = new StringBuilder();
}
