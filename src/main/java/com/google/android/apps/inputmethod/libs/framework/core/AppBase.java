package com.google.android.apps.inputmethod.libs.framework.core;

import android.app.Application;

/** The IME app's application object, as an {@link IAppExtension} is told of it. */
public class AppBase extends Application {}
