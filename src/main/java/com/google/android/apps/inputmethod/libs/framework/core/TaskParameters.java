package com.google.android.apps.inputmethod.libs.framework.core;

/** What an {@link ITaskRunner} is told about the task it runs or stops. */
public class TaskParameters {}
