package com.google.android.apps.inputmethod.libs.gestureui;

import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyView;

import java.util.List;

import unnamed.KeyProto;

/**
 * Provides an interface for delegates to add multiple keys as {@link KeyProto} instances,
 * given a single, known key.
 */
public interface IMultiKeyProtoExtractor
{
	/**
	 * Allows for multiple keys to be added as {@link KeyProto} instances, given a single
	 * {@code key}.
	 *
	 * @param key The central key and main point of extraction for this instance.
	 * @param keyBuilder The containing key builder to fill out
	 * @param keysOut A destination for proto instances to be placed.
	 */
	void extractKeys(final SoftKeyView key,
					 final KeyboardLayoutProtoBuilder.KeyProtoBuilder keyBuilder,
					 final List<KeyProto> keysOut);
}
