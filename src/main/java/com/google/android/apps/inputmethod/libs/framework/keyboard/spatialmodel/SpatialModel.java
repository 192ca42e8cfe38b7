/*
 * Builds a table of the visible keys whose press action decodes, keyed by view id, and answers
 * which of them lie near a touch, each with a log-space score. The constructor walks the view tree
 * once from a tagged group and takes the most common key height as the distance unit. It then
 * stores, for every key, the other keys that pass a wider distance test. getNearestKeys only
 * filters that stored list against a tighter radius around the touch, so the tree is never walked
 * again per touch.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.spatialmodel;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.apps.inputmethod.libs.framework.core.Action;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyView;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyboardView;
import unnamed.Lists;
import unnamed.Maps;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

public class SpatialModel {

  /**
   * The threshold used to decide when a key should be returned if there is a reasonably close key.
   * Units are in some distance measure - scale does not matter.
   */
  private final int nearRadiusSquared;

  /**
   * Holds only visible SoftKeyViews whose press action decodes; views with no such entry get no
   * scores from this model.
   */
  private final Map keyInfoById = Maps.newHashMap();

  /** @param keyboardViewGroupId The tag of the viewgroup containing the keys */
  public SpatialModel(SoftKeyboardView softKeyboardView, Object keyboardViewGroupId) {
    // An explicit stack gives a depth-first walk without recursion.
    Stack stack = new Stack();
    stack.push((ViewGroup) softKeyboardView.findViewWithTag(keyboardViewGroupId));

    int[] keyboardViewLocation = new int[2];
    softKeyboardView.getLocationInWindow(keyboardViewLocation);

    SparseIntArray keyHeightFrequencies = new SparseIntArray();
    while (!stack.empty()) {
      View v = (View) stack.pop();
      // Skipping an invisible group also skips its whole subtree, since its children are never
      // pushed.
      if (v.getVisibility() != View.VISIBLE) {
        continue;
      }
      // This branch comes first, so a SoftKeyView is never descended into even if it is also a
      // ViewGroup.
      if (v instanceof SoftKeyView) {
        if (isDecodeKey((SoftKeyView) v)) {
          KeyInfo keyInfo = new KeyInfo((SoftKeyView) v, keyboardViewLocation);
          // Two keys with the same id leave only the later one in the map, but both still count
          // toward the height frequencies.
          keyInfoById.put(v.getId(), keyInfo);
          int keyHeight = keyInfo.bottom - keyInfo.top;
          // SparseIntArray.get returns 0 for a height not seen yet, so the first key of a height
          // stores 1.
          keyHeightFrequencies.put(keyHeight, keyHeightFrequencies.get(keyHeight) + 1);
        }
      } else if (v instanceof ViewGroup) {
        ViewGroup vg = (ViewGroup) v;
        for (int i = 0, n = vg.getChildCount(); i < n; ++i) {
          stack.push(vg.getChildAt(i));
        }
      }
    }

    // The most common key height is used as the reference distance.
    int maxFrequency = 0;
    int maxHeight = 0;
    for (int i = 0; i < keyHeightFrequencies.size(); i++) {
      // The strict comparison keeps the first height on a tie, and SparseIntArray keys are in
      // ascending order, so the smaller height wins. With no keys, maxHeight stays 0 and so does
      // the radius.
      if (keyHeightFrequencies.valueAt(i) > maxFrequency) {
        maxFrequency = keyHeightFrequencies.valueAt(i);
        maxHeight = keyHeightFrequencies.keyAt(i);
      }
    }

    // Example: ten keys of height 80 and four of height 100 give maxHeight 80 and
    // nearRadiusSquared 6400.
    nearRadiusSquared = maxHeight * maxHeight;

    // Build list of nearby keys for each key. Quadratic algorithm, but not too painful.
    float nearDistance = maxHeight * 1.2f;
    // With maxHeight 80 this gives 96 * 96 = 9216, wider than the 6400 used per touch, so each
    // stored list is a looser prefilter.
    int halfRadiusSquared = (int) (nearDistance * nearDistance);
    ArrayList nearKeys = Lists.newArrayList();
    for (Iterator iterator = keyInfoById.values().iterator(); iterator.hasNext();) {
      KeyInfo keyInfo = (KeyInfo) iterator.next();
      nearKeys.clear();
      for (Iterator allIterator = keyInfoById.values().iterator(); allIterator.hasNext();) {
        KeyInfo nearKeyInfo = (KeyInfo) allIterator.next();
        // Self is skipped by reference; getNearestKeys adds the touched key on its own.
        if (nearKeyInfo == keyInfo) {
          continue;
        }
        if (keyInfo.distanceSquared(nearKeyInfo.centerX, nearKeyInfo.centerY)
            < halfRadiusSquared) {
          nearKeys.add(nearKeyInfo);
        }
      }
      // The list is reused for every key, so it is copied into a fresh array each time.
      keyInfo.nearKeys = (KeyInfo[]) nearKeys.toArray(new KeyInfo[nearKeys.size()]);
    }
  }

  private boolean isDecodeKey(SoftKeyView softKeyView) {
    // Only the first key data of the action suited to a press is checked.
    return softKeyView.getSoftKeyDef().getSuitableActionDef(Action.PRESS).getFirstKeyData().intention
        == KeyData.Intention.DECODE;
  }

  /**
   * Appends to the caller's two lists without clearing them, keeping them parallel. The touched
   * key always comes first, then each stored neighbour that passes distanceSquared below
   * nearRadiusSquared for the touch point.
   */
  public void getNearestKeys(int x, int y, SoftKeyView keyView,
      ArrayList nearKeys, ArrayList scores) {
    nearKeys.add(keyView);
    KeyInfo keyInfo = (KeyInfo) keyInfoById.get(keyView.getId());
    if (keyInfo == null) {
      // A key the model does not know gets score 0 and no neighbours.
      scores.add(0.0f);
      return;
    }
    scores.add(keyInfo.estimator.estimateInLogSpace(x, y));
    for (KeyInfo candidateKey : keyInfo.nearKeys) {
      if (candidateKey.distanceSquared(x, y) >= nearRadiusSquared) {
        continue;
      }
      nearKeys.add(candidateKey.view);
      scores.add(candidateKey.estimator.estimateInLogSpace(x, y));
    }
  }

  /** Reports whether this spatial model knows about the given view. */
  public boolean hasView(View view) {
    // The lookup is by id alone, so any view that shares an id with a stored key also reports
    // true.
    return keyInfoById.get(view.getId()) != null;
  }
}
