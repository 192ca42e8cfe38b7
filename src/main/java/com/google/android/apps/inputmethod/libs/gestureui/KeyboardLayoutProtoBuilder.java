package com.google.android.apps.inputmethod.libs.gestureui;

import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyboardView;

import unnamed.KeyProto;

/**
 * Builds key layout protos for a keyboard view.
 */
final public class KeyboardLayoutProtoBuilder
{
	/**
	 * Builder pattern for filling out key proto instances before writing
	 */
	public static class KeyProtoBuilder
	{
		public float centerX;
		public float centerY;
		public float touchWidth;
		public float touchHeight;
		public int keyCode;
		public int keyFlags;
		public String keyLabel;
		public boolean isRepeatable;

		/**
		 * Generate a populated {@link KeyProto} instance to be written out
		 */
		public final KeyProto build()
		{
			final KeyProto proto = new KeyProto();
			proto.centerX = centerX;
			proto.centerY = centerY;
			proto.touchWidth = touchWidth;
			proto.touchHeight = touchHeight;
			proto.keyCode = keyCode;
			proto.keyFlags = keyFlags;
			proto.keyLabel = keyLabel;
			proto.isRepeatable = isRepeatable;
			return proto;
		}
	}

	public SoftKeyboardView keyboardView;
	public final IMultiKeyProtoExtractor keyExtractor;

	public KeyboardLayoutProtoBuilder(final IMultiKeyProtoExtractor extractor)
	{
		this.keyExtractor = extractor;
	}
}
