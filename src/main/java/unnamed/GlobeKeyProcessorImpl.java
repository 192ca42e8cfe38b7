/*
 * Decides the globe key's behavior: the key is shown exactly when switching to other input methods
 * applies. That holds when more than one IME is enabled or this IME has more than one enabled
 * subtype.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.GoogleInputMethodService;
import com.google.android.apps.inputmethod.libs.framework.core.IGlobeKeyProcessor;

/**
 * The globe key switches to the next input method or subtype when the user has enabled more than
 * one; otherwise the keyboard switches between its own languages.
 */
public final class GlobeKeyProcessorImpl implements IGlobeKeyProcessor {
  private final GoogleInputMethodService service;
  private final InputMethodHelper inputMethodHelper;

  public GlobeKeyProcessorImpl(GoogleInputMethodService service,
      InputMethodHelper inputMethodHelper) {
    this.service = service;
    this.inputMethodHelper = inputMethodHelper;
  }

  @Override
  public boolean shouldShowGlobeKey() {
    return shouldSwitchToOtherImes();
  }

  @Override
  public boolean shouldSwitchToOtherImes() {
    // For example, one IME with two enabled subtypes gives true, and one IME with one subtype
    // gives false.
    return inputMethodHelper.hasMultipleEnabledImes()
        || service.getEnabledInputMethodSubtypes().size() > 1;
  }
}
