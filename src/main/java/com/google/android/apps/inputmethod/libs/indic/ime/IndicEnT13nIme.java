/*
 * Routes every IME call to one of two wrapped sessions, a default one and an alternate one, chosen
 * by a single bit of the keyboard state. Both sessions are created and initialized together.
 * onActivate picks the session that matches the last seen bit. onKeyboardStateChanged swaps
 * sessions while active: it finishes and deactivates the old one and activates the new one with
 * the saved EditorInfo. Calls made while not activated are dropped.
 */
package com.google.android.apps.inputmethod.libs.indic.ime;

import android.content.Context;
import android.view.inputmethod.EditorInfo;

import com.google.android.apps.inputmethod.libs.framework.core.IIme;
import com.google.android.apps.inputmethod.libs.framework.core.IImeDelegate;
import com.google.android.apps.inputmethod.libs.framework.ime.AbstractIme;

import com.google.android.apps.inputmethod.libs.framework.core.Candidate;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ImeDef;
import com.google.android.apps.inputmethod.libs.framework.core.Event;
import com.google.android.apps.inputmethod.libs.framework.core.SelectionChangeTracker;

public abstract class IndicEnT13nIme extends AbstractIme {
  /**
   * Session receiving delegated calls; null until the first onActivate and again after close.
   */
  private IIme activeIme;

  private IIme defaultIme;
  private IIme alternateIme;

  /**
   * Survives deactivation, so the next onActivate starts the session chosen by the last keyboard
   * state.
   */
  private boolean alternateSelected;

  private boolean activated;

  /**
   * Kept so that a session swapped in while active gets the same editor.
   */
  private EditorInfo editorInfo;

  @Override
  public void initialize(Context context, ImeDef state, IImeDelegate delegate) {
    super.initialize(context, state, delegate);

    defaultIme = createDefaultIme();
    defaultIme.initialize(context, state, delegate);

    alternateIme = createAlternateIme();
    alternateIme.initialize(context, state, delegate);

    activated = false;
  }

  @Override
  public void close() {
    defaultIme.close();
    alternateIme.close();
    defaultIme = null;
    alternateIme = null;
    activeIme = null;
  }

  @Override
  public void onActivate(EditorInfo editorInfo) {
    activeIme = alternateSelected ? alternateIme : defaultIme;
    this.editorInfo = editorInfo;
    activeIme.onActivate(editorInfo);
    activated = true;
  }

  @Override
  public void onDeactivate() {
    // Cleared before the session is deactivated, so later delegated calls are dropped until the
    // next onActivate.
    activated = false;
    activeIme.onDeactivate();
  }

  @Override
  public void finishComposing() {
    if (activated) {
      activeIme.finishComposing();
    }
  }

  @Override
  public void abortComposing() {
    if (activated) {
      activeIme.abortComposing();
    }
  }

  @Override
  public void onKeyboardStateChanged(long oldState, long newState) {

    // XOR keeps only the changed bits. For example, an old state with the bit set and a new state
    // without it gives a nonzero result, while changes confined to other bits return here.
    if (((oldState ^ newState) & 0x1000000000000L) == 0) {
      // We ignore any keyboard state change that isn't a change in the alternate keyboard bit.
      return;
    }

    // Recorded even when inactive, so that onActivate later picks the matching session.
    alternateSelected = (newState & 0x1000000000000L) != 0;

    if (!activated) {
      return;
    }

    IIme newActiveIme = alternateSelected ? alternateIme : defaultIme;
    if (activeIme != newActiveIme) {
      // The old session finishes its composition before it is deactivated, and only then is the
      // new session activated with the stored editor.
      activeIme.finishComposing();
      activeIme.onDeactivate();

      activeIme = newActiveIme;
      activeIme.onActivate(editorInfo);
    }
  }

  @Override
  public boolean handle(Event inputEvent) {
    // Reports the event as unhandled while not activated.
    return activated ? activeIme.handle(inputEvent) : false;
  }

  @Override
  public void selectTextCandidate(Candidate candidate, boolean finished) {
    if (activated) {
      activeIme.selectTextCandidate(candidate, finished);
    }
  }

  @Override
  public void selectReadingTextCandidate(Candidate candidate, boolean finished) {
    if (activated) {
      activeIme.selectReadingTextCandidate(candidate, finished);
    }
  }

  @Override
  public void requestCandidates(int flags) {
    if (activated) {
      activeIme.requestCandidates(flags);
    }
  }

  @Override
  public void deleteCandidate(Candidate candidate) {
    if (activated) {
      activeIme.deleteCandidate(candidate);
    }
  }

  @Override
  public void onSelectionChanged(SelectionChangeTracker.Reason selectionChange) {
    if (activated) {
      activeIme.onSelectionChanged(selectionChange);
    }
  }

  /**
   * Auto-capitalization is only supported while the default IME session is active.
   */
  @Override
  public boolean isAutoCapitalSupported() {
    return super.isAutoCapitalSupported() && activeIme == defaultIme;
  }

  /**
   * Creates the default IME session for this T13nIme.
   */
  protected abstract IIme createDefaultIme();

  /**
   * Creates the alternate IME session that is used while the alternate keyboard state is set.
   */
  protected abstract IIme createAlternateIme();
}
