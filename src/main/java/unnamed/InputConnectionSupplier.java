/*
 * Provider that asks the bound InputMethodService for its current connection and editor info on
 * every call, and stores the selection-update callback for the service to use.
 */
package unnamed;

import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.google.android.apps.inputmethod.libs.framework.core.InputConnectionProvider;

/**
 * The default input connection provider: the application's editor the service is bound to. The
 * service itself hands the editor's selection updates to the callback.
 */
public final class InputConnectionSupplier implements InputConnectionProvider {
  private final InputMethodService service;
  /**
   * Public so the service can read it; this class only stores it, and each later call replaces the
   * earlier callback.
   */
  public TrackedInputConnection updateSelectionCallback;

  public InputConnectionSupplier(InputMethodService service) {
    this.service = service;
  }

  @Override
  public InputConnection getCurrentInputConnection() {
    // Not cached, so a rebind to another editor is seen on the next call.
    return service.getCurrentInputConnection();
  }

  @Override
  public EditorInfo getCurrentInputEditorInfo() {
    return service.getCurrentInputEditorInfo();
  }

  @Override
  public void setUpdateSelectionCallback(TrackedInputConnection callback) {
    updateSelectionCallback = callback;
  }
}
