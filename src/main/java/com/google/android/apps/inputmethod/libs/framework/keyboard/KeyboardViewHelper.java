/*
 * Keeps one lazily created SoftKeyboardView for a single view definition, together with the
 * keyboard state masked to that definition's state bits. createKeyboardView builds the view once
 * through the Delegate, wires it to the event handlers, scales its height, sets its layout
 * direction and reports creation; later calls reuse the same view until it is discarded. setState
 * and setKeyMapping both work on the shared KeyboardViewState, which createKeyboardView binds to
 * the new view. reset discards the view, then closes and clears every event handler.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.apps.inputmethod.libs.framework.core.IKeyboardViewOwner;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyMappingDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardViewDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.SoftKeyDef;

import unnamed.MappingEntry;
import unnamed.KeyboardEventHandlers;
import unnamed.KeyboardViewState;

/**
 * A helper to {@link KeyboardViewDef} to manage the underlying
 * {@link SoftKeyboardView} and its key states.
 */
public final class KeyboardViewHelper implements IKeyboardViewOwner {

  /** Delegate for creating and managing the Keyboardview. */
  public interface Delegate {
    SoftKeyboardView loadSoftKeyboardView(IKeyboardViewOwner keyboardViewOwner,
        int layoutId, ViewGroup viewPort);
    void onKeyboardViewCreated(SoftKeyboardView softKeyboardView, KeyboardViewDef keyboardViewDef);
    void onKeyboardViewDiscarded(KeyboardViewDef keyboardViewDef);
    float getKeyboardHeightRatio();
    int getLayoutDirection();
    float getKeyTextSizeRatio();
  }

  public final KeyboardViewDef viewDef;
  public final long stateMask;
  public final KeyboardEventHandlers eventHandlers;
  private SoftKeyboardView keyboardView;
  private Context context;
  private Delegate delegate;
  private long keyboardState = 0;
  private KeyboardViewState keyboardViewState;

  public KeyboardViewHelper(Context context, Delegate delegate, KeyboardViewDef viewDef,
      KeyboardEventHandlers eventHandlers) {
    this.context = context;
    this.delegate = delegate;
    this.viewDef = viewDef;
    this.eventHandlers = eventHandlers;
    this.stateMask = viewDef.keyMapping.stateMask;
    this.keyboardViewState = new KeyboardViewState(viewDef);
  }

  /** Sets the current state and notifies the handlers about the change. */
  public final void setState(long state) {
    // Only bits inside stateMask count: with keyboardState 0b0101, state 0b0111 and mask 0b0011,
    // changedBits is 0b0010. If no masked bit differs, nothing is updated or reported, even when
    // unmasked bits differ.
    long changedBits = (keyboardState ^ state) & stateMask;
    if (changedBits != 0) {
      long oldState = keyboardState;
      // The stored state drops unmasked bits, so state 0b0111 with mask 0b0011 is stored as
      // 0b0011.
      keyboardState = state & stateMask;
      KeyboardViewState viewState = this.keyboardViewState;
      // The view state gets the new state before its key and view states are updated with the
      // changed bits.
      viewState.currentState = keyboardState;
      viewState.updateKeyStates(changedBits);
      viewState.updateViewStates(changedBits);
      KeyboardEventHandlers handlers = this.eventHandlers;
      long newState = keyboardState;
      // Each non-null handler slot receives the old and new masked states; slots that reset has
      // set to null are skipped.
      for (int i = 0; i < handlers.handlers.length; i++) {
        IMotionEventHandler handler = handlers.getHandler(i);
        if (handler != null) {
          handler.onKeyboardViewStateChanged(oldState, newState);
        }
      }
    }
  }

  /**
   * Creates the {@link SoftKeyboardView}.
   */
  public final View createKeyboardView(ViewGroup viewPort) {
    // A view is created only on the first call or after a discard. If the delegate returns null,
    // this method returns null and keyboardView stays null, so the next call tries again.
    if (keyboardView == null) {
      keyboardView = delegate.loadSoftKeyboardView(this, viewDef.layoutResId, viewPort);
      if (keyboardView == null) {
        return null;
      }
      keyboardView.delegate = eventHandlers;
      eventHandlers.setKeyboardView(keyboardView);
      if (viewDef.scaleHeight) {
        float heightRatio = delegate.getKeyboardHeightRatio();
        if (keyboardView != null) {
          // Scale the original height.
          int height = keyboardView.layoutHeight;
          // With layoutHeight 200 and height ratio 0.9, the height becomes 180. When layoutHeight
          // is 0 or less, the layout params are left alone, but setRatio below still runs.
          if (height > 0) {
            ViewGroup.LayoutParams layoutParams = keyboardView.getLayoutParams();
            if (layoutParams == null) {
              layoutParams = new ViewGroup.LayoutParams(
                  ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            layoutParams.height = (int) (height * heightRatio);
            keyboardView.setLayoutParams(layoutParams);
          }
        }
        float keyTextSizeRatio = delegate.getKeyTextSizeRatio();
        keyboardView.setRatio(heightRatio, keyTextSizeRatio);
      }
      KeyboardViewState viewState = this.keyboardViewState;
      viewState.view = keyboardView;
      SoftKeyboardView stateView = viewState.view;
      // The applied-flag arrays are resized to the current counts of key views and holders only
      // when the soft keys are ready.
      if (stateView.softKeysReady) {
        stateView.keyDefApplied = new boolean[stateView.softKeyViews.size()];
        stateView.holderDefApplied = new boolean[stateView.softKeyViewsHolders.size()];
      }
      // Runs with zero changed bits right after the new view is bound to the view state.
      viewState.updateKeyStates(0L);
      viewState.updateViewStates(0L);
      viewState.view.clearUnsetKeyDefs();
      if (viewDef.layoutDirection != null) {
        // Ordinal 0 gives left-to-right, 1 gives right-to-left and 3 takes the delegate's
        // direction. Any other ordinal, 2 included, only logs a warning and leaves the direction
        // unchanged.
        switch (viewDef.layoutDirection.ordinal()) {
          case 0:
            keyboardView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            break;
          case 1:
            keyboardView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            break;
          case 3:
            keyboardView.setLayoutDirection(delegate.getLayoutDirection());
            break;
          default:
            if (Log.isLoggable("KeyboardViewHelper", Log.WARN)) {
              Log.w("KeyboardViewHelper", "Unsupported direction specified");
            }
        }
      }
      // The delegate hears about creation only here, not when an existing view is reused.
      delegate.onKeyboardViewCreated(keyboardView, viewDef);
    }
    // Every call reapplies the view's stored visibility field, including calls that reuse the
    // view.
    keyboardView.setVisibility(keyboardView.visibility);
    return keyboardView;
  }

  public final void discardView() {
    discardKeyboardView(keyboardView);
  }

  @Override
  public final void discardKeyboardView(View view) {
    // A null view or one that is not the current view is ignored, so a stale discard cannot detach
    // a newer view. The delegate is told once for each created view.
    if (keyboardView == view && view != null) {
      // Detach the view from its event handlers.
      keyboardView.delegate = null;
      keyboardView = null;
      eventHandlers.setKeyboardView(null);
      delegate.onKeyboardViewDiscarded(viewDef);
    }
  }

  /**
   * The view is detached first, then the handlers are detached, reset, closed and nulled, so
   * setState later skips them.
   */
  public final void reset() {
    discardView();
    eventHandlers.detachHandlers();
    eventHandlers.resetHandlers();
    // Make all the handlers close and garbage-collectible.
    for (int i = 0; i < eventHandlers.handlers.length; i++) {
      if (eventHandlers.handlers[i] != null) {
        eventHandlers.handlers[i].close();
        eventHandlers.handlers[i] = null;
      }
    }
    KeyboardViewState viewState = this.keyboardViewState;
    viewState.view = null;
    viewState.boundKeyViews = null;
  }

  /**
   * Sets a new keyMapping for the view. Keys of the previous mapping fall back to the key defs
   * of the view definition for the current state.
   */
  public final void setKeyMapping(KeyMappingDef keyMapping) {
    KeyboardViewState viewState = this.keyboardViewState;
    // Passing the same mapping instance changes nothing.
    if (viewState.keyMapping != keyMapping) {
      // For each key id of the previous mapping, an override is stored holding the view
      // definition's default key def for the current state, or null when the default mapping has
      // no entry for that id.
      if (viewState.keyMapping != null) {
        SparseArray<MappingEntry<SoftKeyDef>> defaultKeyDefs =
            viewState.viewDef.keyMapping.keyDefs;
        SparseArray<MappingEntry<SoftKeyDef>> previousKeyDefs =
            viewState.keyMapping.keyDefs;
        int size = previousKeyDefs.size();
        for (int i = 0; i < size; i++) {
          int keyId = previousKeyDefs.keyAt(i);
          MappingEntry<SoftKeyDef> mappedValue = defaultKeyDefs.get(keyId);
          SoftKeyDef keyDef = mappedValue == null ? null : mappedValue.getValue(viewState.currentState);
          viewState.keyDefOverrides.put(keyId, keyDef);
        }
      }
      // The new mapping is installed only after the overrides are stored, and the key defs are
      // then rebuilt and applied.
      viewState.keyMapping = keyMapping;
      viewState.rebuildKeyDefs();
      viewState.applyKeyDefs();
    }
  }
}
