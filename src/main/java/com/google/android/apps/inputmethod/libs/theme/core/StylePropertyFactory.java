package com.google.android.apps.inputmethod.libs.theme.core;

import android.util.SparseArray;

import com.google.android.apps.inputmethod.libs.theme.proto.nano.StyleSheetProto;

import unnamed.ValueHolder;

/**
 * A factory to create the corresponding {@link StyleProperty} with given
 * {@link StyleSheetProto.StylePropertyValue}.
 *
 */
public interface StylePropertyFactory {

  /**
   * Create the corresponding {@link StyleProperty} with given
   * {@link StyleSheetProto.StylePropertyValue}.
   *
   * @param properties The {@code StylePropertyValue}s, each wrapped in
   *        {@link ValueHolder}.
   */
  StyleProperty create(SparseArray<ValueHolder<StyleSheetProto.StylePropertyValue>> properties);
}
