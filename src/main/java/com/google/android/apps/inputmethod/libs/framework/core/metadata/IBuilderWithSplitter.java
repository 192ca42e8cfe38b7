/*
 * A builder that can take a Splitter and be reset, each call returning the builder so calls can be
 * chained.
 */
package com.google.android.apps.inputmethod.libs.framework.core.metadata;

import unnamed.Splitter;

public interface IBuilderWithSplitter extends IBuilder {
  public IBuilderWithSplitter setSplitter(Splitter splitter);

  public IBuilderWithSplitter reset();
}
