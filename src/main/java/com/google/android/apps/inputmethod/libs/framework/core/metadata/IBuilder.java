/*
 * Generic builder contract: reset clears state, parse consumes XML from a SimpleXmlParser, build
 * produces the result.
 */
package com.google.android.apps.inputmethod.libs.framework.core.metadata;

import com.google.android.apps.inputmethod.libs.framework.core.SimpleXmlParser;

public interface IBuilder<T>
{
    public abstract IBuilder<T> reset();

    public abstract T build();

    public abstract IBuilder<T> parse(SimpleXmlParser simplexmlparser);
}
