// Stand-in for the ProGuard keep annotation of the library the app's code was written against;
// own code, written from its callers.
package com.google.android.apps.common.proguard;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks what native code reads or writes, so that shrinking keeps its name. */
@Retention(RetentionPolicy.CLASS)
public @interface UsedByNative {
}
