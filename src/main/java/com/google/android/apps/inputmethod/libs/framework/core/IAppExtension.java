package com.google.android.apps.inputmethod.libs.framework.core;

import android.view.inputmethod.EditorInfo;

/**
 * Interface of IME app extension.
 */
public interface IAppExtension extends IDumpable {

  /**
   * Called when application is created.
   *
   * @param app The application instance.
   */
  void onCreateApp(AppBase app);

  /**
   * Called when service is created.
   *
   * @param service The IME app service instance.
   */
  void onCreateService(GoogleInputMethodService service);

  /**
   * Called when input view is started.
   *
   * @param editorInfo Indicates the output environment where IME is providing input to.
   */
  void onStartInputView(EditorInfo editorInfo);

  /**
   * Called when input view is finished.
   */
  void onFinishInputView();
}
