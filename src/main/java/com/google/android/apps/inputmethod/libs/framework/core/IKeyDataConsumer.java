/*
 * Declares one callback that takes a KeyData and returns a boolean.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

public interface IKeyDataConsumer {
    public boolean consumeKeyData(KeyData keyData);
}
