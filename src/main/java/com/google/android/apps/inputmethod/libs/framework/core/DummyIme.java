package com.google.android.apps.inputmethod.libs.framework.core;

import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardGroupDef;
import com.google.android.apps.inputmethod.libs.framework.ime.AbstractIme;

import java.util.Arrays;
import java.util.Locale;

import unnamed.EmptyArrays;

/**
 * A dummy IME that handles no events and sends a key event when its keyboard
 * is activated.
 */
public class DummyIme extends AbstractIme {
  @Override
  public boolean handle(Event event) {
    // Do nothing. This IME is not expected to handle events.
    return false;
  }

  @Override
  public void requestCandidates(int startPosition) {}

  @Override
  public void finishComposing() {}

  @Override
  public void abortComposing() {}

  @Override
  public void onKeyboardActivated(KeyboardGroupDef.KeyboardType keyboard, boolean restarting) {
    // Each activation sends a key event with code -10065, no data, and an empty locale list.
    KeyData keyData = new KeyData(-10065, null,
        Arrays.<Locale>asList(EmptyArrays.<Locale>emptyArray(Locale.class)));
    Event event = Event.obtainWithKeyData(keyData);
    // The mask is cleared so that no modifier state is sent with the event.
    event.metaKeyMask = 0;
    mImeDelegate.sendEvent(event);
  }
}
