package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;
import android.util.Pair;

import com.google.android.apps.inputmethod.libs.framework.core.metadata.ImeDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardGroupDef;
import com.google.android.apps.inputmethod.libs.framework.keyboard.IKeyboardTheme;

import java.util.HashMap;

/**
 * Holds the keyboards of a keyboard group, keyed by keyboard type.
 */
public final class KeyboardGroupManager {

  /**
   * The interface to keyboard creation done by KeyboardGroupManager.
   */
  public interface IKeyboardReceiver {

    /**
     * Called when the keyboard is ready.
     *
     * @param keyboard The keyboard object.
     * @param keyboardDef The keyboard definition of the keyboard.
     * @param keyboardType The keyboard type that identifies the keyboard object.
     * @param imeDef The ime definition.
     */
    void onKeyboardReady(final IKeyboard keyboard, final KeyboardDef keyboardDef,
        KeyboardGroupDef.KeyboardType keyboardType, ImeDef imeDef);
  }

  /**
   * The delegate to query states from.
   */
  public interface Delegate {

    /**
     * Returns the keyboard delegate.
     */
    IKeyboardDelegate getKeyboardDelegate();

    /**
     * Returns the keyboard theme.
     */
    IKeyboardTheme getKeyboardTheme();

    /**
     * Returns the bitmap of keyboard state.
     */
    long getKeyboardStateFilter();

    /**
     * Returns the mask bits related to keyboard state.
     */
    long getKeyboardStateFilterMask();

    /**
     * Whether to create Views for the keyboard.
     */
    boolean needToShowViews();
  }

  public final Context context;
  public final KeyboardGroupDef keyboardGroupDef;
  public final ImeDef imeDef;
  public final Delegate delegate;
  /**
   * Each keyboard type maps to at most one keyboard and its definition; a second put for the same
   * type replaces the first pair.
   */
  public final HashMap<KeyboardGroupDef.KeyboardType, Pair<IKeyboard, KeyboardDef>> keyboardsByType =
      new HashMap<KeyboardGroupDef.KeyboardType, Pair<IKeyboard, KeyboardDef>>();

  /**
   * The constructor only stores its arguments and builds no keyboards, so keyboardsByType starts
   * empty.
   */
  public KeyboardGroupManager(Context context, Delegate delegate, KeyboardGroupDef kgd,
      ImeDef imeDef) {
    this.context = context;
    this.keyboardGroupDef = kgd;
    this.imeDef = imeDef;
    this.delegate = delegate;
  }
}
