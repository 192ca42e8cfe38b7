/*
 * Shows a whole set of candidates as one row of soft keys that share its width equally. Each key
 * carries the listener set last. The candidates are also kept in a list whose order matches the
 * child views, so a candidate's list index is also the index of its key. Selection only sets the
 * children's selected state and never rebuilds the keys.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.google.android.apps.inputmethod.libs.framework.R;
import com.google.android.apps.inputmethod.libs.framework.core.Action;
import com.google.android.apps.inputmethod.libs.framework.core.Candidate;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ActionDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.SoftKeyDef;
import com.google.android.apps.inputmethod.libs.framework.keyboard.ISoftKeyViewsHolder;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyView;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of text candidates, one soft key each, sharing the row's width. A press on a key sends
 * -10002 with its candidate, which selects it.
 */
public class CandidatesStripView extends LinearLayout
    implements NonAppendableCandidatesHolder, ISoftKeyViewsHolder {
  /**
   * The builder is reset and reused for every key, so each definition holds only its own
   * candidate's label and action.
   */
  private final SoftKeyDef.SoftKeyDefBuilder softKeyDefBuilder = SoftKeyDef.newBuilder();
  /**
   * The builder is reset and reused for every key's press action, like softKeyDefBuilder.
   */
  private final ActionDef.Builder actionDefBuilder = new ActionDef.Builder();
  private final List<Candidate> candidates = new ArrayList<Candidate>();
  /**
   * Each key takes this listener when it is created in putCandidates, so a listener set later
   * reaches only keys built after that.
   */
  private SoftKeyViewListener listener;

  public CandidatesStripView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public int putCandidates(List<Candidate> newCandidates) {
    // Clears first so the new list replaces the old one rather than adding to it. This keeps views
    // and list in step from index 0.
    clearCandidates();
    for (Candidate candidate : newCandidates) {
      SoftKeyView key = new SoftKeyView(getContext());
      key.setInteractionListener(listener);
      key.setSoftKeyDef(softKeyDefBuilder.reset()
          .withLayoutId(R.layout.softkey_readingtext_candidate)
          .addLabel(candidate.text)
          .addAction(actionDefBuilder.reset().setAction(Action.PRESS)
              .addEntry(-10002, null, candidate).build())
          .buildSoftKeyDef());
      // A width of 0 with weight 1 gives every key an equal share: 4 candidates each get a quarter
      // of the row.
      addView(key, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
      // Added in the same order as the views, so index i in candidates is child i.
      candidates.add(candidate);
    }
    return candidates.size();
  }

  @Override
  public void clearCandidates() {
    removeAllViews();
    candidates.clear();
  }

  @Override
  public boolean selectCandidate(Candidate candidate) {
    // Matches by equals(). An unknown candidate gives -1, which deselects every key and returns
    // false.
    int index = candidates.indexOf(candidate);
    for (int i = 0; i < getChildCount(); i++) {
      getChildAt(i).setSelected(i == index);
    }
    return index >= 0;
  }

  /** The row is touched only; D-pad keys don't move in it. */
  @Override
  public Candidate selectCandidateByDpadKey(KeyData keyData) {
    return null;
  }

  @Override
  public Candidate selectFirstVisibleCandidate() {
    if (candidates.isEmpty()) {
      return null;
    }
    // With candidates, the first key is always selected; an empty row changes nothing.
    selectCandidate(candidates.get(0));
    return candidates.get(0);
  }

  /** The keys' labels keep their layout's size. */
  @Override
  public void setCandidateTextSizeRatio(float ratio) {}

  @Override
  public void setSoftKeyViewListener(SoftKeyViewListener listener) {
    this.listener = listener;
  }

  /** The keys share the row's width and take its height, so they need no scaling. */
  @Override
  public void setRatio(float widthRatio, float heightRatio) {}
}
