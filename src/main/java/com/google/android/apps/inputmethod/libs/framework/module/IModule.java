package com.google.android.apps.inputmethod.libs.framework.module;

import android.content.Context;

import com.google.android.apps.inputmethod.libs.framework.core.IDumpable;

/**
 * A pluggable feature of the keyboard, named by class in a module definition and created by the
 * module manager when it is loaded.
 */
public interface IModule extends IDumpable {

  /** Called once after the module is created, with its definition. */
  void onCreate(Context context, ModuleDef moduleDef);
}
