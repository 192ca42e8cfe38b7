package com.google.android.apps.inputmethod.libs.framework.keyboard;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardViewDef;
import com.google.android.apps.inputmethod.libs.framework.keyboard.widget.NonAppendableCandidatesHolder;

/**
 * A keyboard of the prime keyboard type whose views may hold a candidates view; subclasses show
 * candidates in it.
 */
public class PrimeKeyboard extends Keyboard {
  /** The candidates view of the keyboard's views, or null when they have none. */
  public NonAppendableCandidatesHolder candidateView;

  @Override
  public void onKeyboardViewReady(SoftKeyboardView keyboardView, KeyboardViewDef viewDef) {
    super.onKeyboardViewReady(keyboardView, viewDef);
    NonAppendableCandidatesHolder holder = findCandidatesHolder(keyboardView);
    if (holder != null) {
      candidateView = holder;
    }
  }

  /** Called when a view of the definition has been discarded: its candidates view goes too. */
  @Override
  public void onKeyboardViewDefined(KeyboardViewDef viewDef) {
    super.onKeyboardViewDefined(viewDef);
    candidateView = null;
  }

  private static NonAppendableCandidatesHolder findCandidatesHolder(View view) {
    if (view instanceof NonAppendableCandidatesHolder) {
      return (NonAppendableCandidatesHolder) view;
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        NonAppendableCandidatesHolder holder = findCandidatesHolder(group.getChildAt(i));
        if (holder != null) {
          return holder;
        }
      }
    }
    return null;
  }
}
