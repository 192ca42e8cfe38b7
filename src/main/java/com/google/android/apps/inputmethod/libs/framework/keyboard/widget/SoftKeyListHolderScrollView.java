package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.android.apps.inputmethod.libs.framework.R;
import com.google.android.apps.inputmethod.libs.framework.core.Candidate;
import com.google.android.apps.inputmethod.libs.framework.core.Action;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ActionDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.SoftKeyDef;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyView;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyViewListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A scroll view for reading text candidates which contains a vertical linear
 * layout of soft key views.
 * <p>
 * Every direct child of the linear layout must be a {@link SoftKeyView}. The
 * weights and paddings of the first, the last and a middle child are saved and
 * reused when the views are laid out again. When there are fewer candidates
 * than views, the rest are filled with empty candidate keys. The
 * {@code solid_color} attribute sets the color returned by
 * {@link #getSolidColor()}.
 */
public class SoftKeyListHolderScrollView extends ScrollView implements NonAppendableCandidatesHolder, SoftKeyListHolder,
        SoftKeyViewsHolder {

  private View.OnTouchListener softKeyTouchListener;
  private final List softKeyViews = new ArrayList();
  private final SoftKeyDef.SoftKeyDefBuilder softKeyDefBuilder = SoftKeyDef.newBuilder();
  private final ActionDef.Builder actionDefBuilder = new ActionDef.Builder();

  private LinearLayout keyLayout;
  private SoftKeyDef candidateKeyTemplate = softKeyDefBuilder
      .reset()
      .withLayoutId(R.layout.softkey_readingtext_candidate)
      .addLabel("")
      .withMultiTouch(false)
      .buildSoftKeyDef();
  private SoftKeyDef[] softKeyDefs;
  private List candidateKeyDefs = new ArrayList();
  private GestureDetector gestureDetector;
  private GestureHandler gestureHandler;
  private boolean candidatesPut;

  /**
   * Opaque black unless the solid_color attribute overrides it. ScrollView uses this value when
   * drawing its fading edges.
   */
  private int solidColor = 0xff000000;
  private SoftKeyPaddings firstPaddings;
  private SoftKeyPaddings middlePaddings;
  private SoftKeyPaddings lastPaddings;

  private float firstWeight;
  private float lastWeight;

  private int viewWidth;
  private int viewHeight;

  public SoftKeyListHolderScrollView(Context context) {
    this(context, null);
  }

  public SoftKeyListHolderScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
    if (attrs != null) {
      solidColor = attrs.getAttributeIntValue(null, "solid_color", 0xff000000);
    }

    this.gestureHandler = new GestureHandler();
    this.gestureDetector = new GestureDetector(context, gestureHandler);
  }

  @Override
  public int getSolidColor() {
    return solidColor;
  }

  private void applyPaddings(View view, SoftKeyPaddings sp) {
    sp.top = view.getPaddingTop();
    sp.bottom = view.getPaddingBottom();
    sp.left = view.getPaddingLeft();
    sp.right = view.getPaddingRight();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean ret = super.onTouchEvent(event);
    gestureDetector.onTouchEvent(event);
    // Rewritten only after super and the gesture detector have handled the up event. A long press
    // therefore ends as a cancel only for code that reads this event after this method returns.
    if (event.getActionMasked() == MotionEvent.ACTION_UP && gestureHandler.longPressInProgress) {
      event.setAction(MotionEvent.ACTION_CANCEL);
    }
    return ret;
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    if (getChildCount() != 1) {
      throw new IllegalArgumentException("SoftKeyListHolderScrollView layout error!");
    }

    View layout = getChildAt(0);
    if (layout instanceof LinearLayout) {
      keyLayout = (LinearLayout) layout;
    } else {
      throw new IllegalArgumentException("SoftKeyListHolderScrollView layout error!");
    }

    // The number of keys declared in the layout is the minimum number of keys ever shown. Shorter
    // candidate lists are padded up to it.
    keyCount = keyLayout.getChildCount();
    // Reset so that the next updateSoftKeys call runs applyLayout.
    appliedKeyCount = 0;
    for (int i = 0; i < keyCount; i++) {
      View keyChild = keyLayout.getChildAt(i);
      if (!(keyChild instanceof SoftKeyView)) {
        throw new IllegalArgumentException("SoftKeyListHolderScrollView layout error!");
      }

      LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) keyChild.getLayoutParams();
      if (i == 0) {
        firstWeight = lp.weight;
        if (firstPaddings == null) {
          firstPaddings = new SoftKeyPaddings();
        }
        applyPaddings(keyChild, firstPaddings);
      }
      if (i == keyCount - 1) {
        lastWeight = lp.weight;
        if (lastPaddings == null) {
          lastPaddings = new SoftKeyPaddings();
        }
        applyPaddings(keyChild, lastPaddings);
      } else if (i != 0) {
        // Only the first middle child's paddings are recorded; every middle key reuses them.
        // Middle keys have no weight of their own and take firstWeight in applyLayout.
        if (middlePaddings == null) {
          middlePaddings = new SoftKeyPaddings();
          applyPaddings(keyChild, middlePaddings);
        }
      }

      softKeyViews.add((SoftKeyView) keyChild);
    }
  }

  public void setSoftKeyLayoutResourceId(int layoutId) {
    candidateKeyTemplate = softKeyDefBuilder
        .reset()
        .withLayoutId(layoutId)
        .buildSoftKeyDef();
  }

  @Override
  public void setCandidateTextSizeRatio(float candidateTextSizeRatio) {
    // This method is not used by softkey candidates view.
  }

  /**
   * We cache the view size here so we don't have to do the calculation again
   * and again.
   */
  @Override
  protected void onMeasure(int w, int h) {
    int desiredWidth = MeasureSpec.getSize(w);
    int desiredHeight = MeasureSpec.getSize(h);
    // Key heights are viewHeight times a weight, so they are recomputed only when the measured
    // size changes. Both sizes are taken from the spec whatever its mode.
    if (desiredWidth != this.viewWidth || desiredHeight != this.viewHeight) {
      this.viewWidth = desiredWidth;
      this.viewHeight = desiredHeight;
      applyLayout();
    }

    super.onMeasure(w, h);
  }

  private SoftKeyDef buildCandidateKeyDef(Candidate candidate) {
    // Both builders are shared fields and are reset here. Their results must be built before the
    // next call reuses them.
    actionDefBuilder
        .reset()
        .setPopupLabels(candidate.readingText.toString())
        .setAction(Action.PRESS).addEntry(-10003,
            null, candidate);
    return softKeyDefBuilder
        .reset()
        .copyFrom(candidateKeyTemplate)
        .addLabel(candidate.readingText.toString())
        .addAction(actionDefBuilder.build())
        .buildSoftKeyDef();
  }

  @Override
  public int putCandidates(List candidates) {
    int candidatesNum = 0;
    candidateKeyDefs.clear();

    // Set the candidatesPut flag accordingly
    candidatesPut = false;
    if (candidates != null) {
      // Build a candidate key for each candidate and show them.
      for (Candidate candidate : (List<Candidate>) candidates) {
        candidatesNum++;
        SoftKeyDef skd = buildCandidateKeyDef(candidate);
        candidateKeyDefs.add(skd);
      }
      // Set even for an empty list, so setSoftKeyDefs stops replacing the keys until putCandidates
      // receives null. An empty list shows keyCount empty keys.
      candidatesPut = true;
      updateSoftKeys(candidatesNum);
      scrollTo(0, 0);
    } else {
      clearCandidates();
    }
    // A null list returns 0 and shows softKeyDefs instead.
    return candidates != null ? candidatesNum : 0;
  }

  @Override
  public boolean selectCandidate(Candidate candidate) {
    // This method is not used by softkey candidates view.
    return false;
  }

  @Override
  public Candidate selectCandidateByDpadKey(KeyData keyData) {
    // This method is not used by softkey candidates view.
    return null;
  }

  @Override
  public Candidate selectFirstVisibleCandidate() {
    // This method is not used by softkey candidates view.
    return null;
  }

  @Override
  public void clearCandidates() {
    candidateKeyDefs.clear();
    if (softKeyDefs != null) {
      candidateKeyDefs.addAll(Arrays.asList(softKeyDefs));
    }
    updateSoftKeys(candidateKeyDefs.size());
    scrollTo(0, 0);
  }

  private int keyCount = 0;

  /**
   * Update the soft key views according to the new (maybe different) candidate
   * key definitions. The function will
   * <ul>
   *  <li>check if there are enough (SoftKeyView) views to show all candidates;
   *      Create more SoftKeyViews and add them to the keyLayout if not.</li>
   *  <li>fill the rest of the SoftKeyViews with empty soft keys.</li>
   *  <li>update each softkey view for the new candidate definition.</li>
   *  <li>re-arrange the soft key views if needed.</li>
   * </ul>
   */
  private void updateSoftKeys(int candidateNum) {
    // The layout must contain at least #keyCount keys.
    if (candidateNum < keyCount) {
      // Pads with blank template copies. For example, keyCount 5 with 2 candidates appends 3 blank
      // keys.
      for (int i = 0; i < keyCount - candidateNum; i++) {
        candidateKeyDefs.add(softKeyDefBuilder.reset().copyFrom(candidateKeyTemplate).buildSoftKeyDef());
      }
    }

    // Check if there are enought SoftKeyView objects for all the candidateKeyDefs.
    // If there are not enough soft keys, create new views for next show.
    if (candidateKeyDefs.size() > softKeyViews.size()) {
      // Views created here are only recorded. The loop below attaches them to keyLayout.
      int wanted = candidateKeyDefs.size() - softKeyViews.size();
      for (int i = 0; i < wanted; i++) {
        new SoftKeyView(getContext());
        softKeyViews.add(new SoftKeyView(getContext()));
      }
    }

    // If the layout holds more views than needed, remove all views
    // and add them again later as well as re-layout them correctly.
    if (candidateKeyDefs.size() < keyLayout.getChildCount()) {
      // The loop below re-adds views by index, so keyLayout's children must always be
      // softKeyViews[0..n) in order. Clearing the layout keeps that true when it shrinks.
      keyLayout.removeAllViews();
    }

    // Now for the candidateKeyDefs, there must be at least enough
    // views to show them all. Set up them accordingly.
    for (int i = 0; i < candidateKeyDefs.size(); i++) {
      SoftKeyView skv = (SoftKeyView) softKeyViews.get(i);
      // Only candidate keys get the touch listener; empty keys get none.
      skv.setOnTouchListener(i < candidateNum ? softKeyTouchListener : null);

      // Assign the new def to the view.
      skv.setSoftKeyDef((SoftKeyDef) candidateKeyDefs.get(i));

      // Add this created view to the layout if needed.
      if (i >= keyLayout.getChildCount()) {
        // Only indices past the current child count are added. Lower indices are already attached
        // at the same position.
        keyLayout.addView(skv);
      }
    }

    // Relayout happens only when the number of attached keys changed. Changing defs alone keeps
    // the existing heights.
    if (appliedKeyCount != keyLayout.getChildCount()) {
      applyLayout();
      appliedKeyCount = keyLayout.getChildCount();
    }
  }

  private int appliedKeyCount = 0;

  @Override
  public void setSoftKeyViewOnTouchListener(View.OnTouchListener listener) {
    this.softKeyTouchListener = listener;
  }

  /** The candidate keys report their touches to the keyboard view like its own keys. */
  @Override
  public void setSoftKeyViewListener(SoftKeyViewListener listener) {
    setSoftKeyViewOnTouchListener(listener);
  }

  /** The keys take their heights from this view's height, so they need no scaling. */
  @Override
  public void setRatio(float widthRatio, float heightRatio) {}

  /** Replaces the key of the given index among those shown, if it is shown. */
  @Override
  public boolean setSoftKeyDef(int number, SoftKeyDef softKeyDef) {
    if (number < 0 || number >= keyLayout.getChildCount()) {
      return false;
    }
    ((SoftKeyView) softKeyViews.get(number)).setSoftKeyDef(softKeyDef);
    return true;
  }

  /**
   * The last branch is tested before the first, so a single key gets the last paddings and fills
   * the whole height. unused sums the truncated heights of the earlier keys. The last key is
   * stretched to cover what they leave. For example, viewHeight 300 with both weights 0.25 and 3
   * keys gives 75, 75 and then 150. When the sum exceeds viewHeight, the list scrolls instead.
   */
  private void applyLayout() {
    final int childCount = keyLayout.getChildCount();
    int unused = 0;
    for (int i = 0; i < childCount; i++) {
      SoftKeyView skv = (SoftKeyView) softKeyViews.get(i);
      float weight;
      if (i == childCount - 1) {
        weight = lastWeight * viewHeight;
        skv.setPadding(lastPaddings.left, lastPaddings.top, lastPaddings.right, lastPaddings.bottom);
        if (unused + weight < viewHeight) {
          weight = viewHeight - unused;
        }
      } else if (i == 0) {
        weight = firstWeight * viewHeight;
        skv.setPadding(firstPaddings.left, firstPaddings.top, firstPaddings.right, firstPaddings.bottom);
        unused += (int) weight;
      } else {
        weight = firstWeight * viewHeight;
        SoftKeyPaddings mp = middlePaddings != null ? middlePaddings : firstPaddings;
        skv.setPadding(mp.left, mp.top, mp.right, mp.bottom);
        unused += (int) weight;
      }

      skv.setLayoutParams(new LinearLayout.LayoutParams(viewWidth, (int) weight));
    }
  }

  @Override
  public void setSoftKeyDefs(SoftKeyDef[] softKeyDefs) {
    // Invoking clearCandidates() will remove the candidates put in via
    // putCandidates(), so only call clearCandidate in case another key
    // set is provided.
    if (this.softKeyDefs != softKeyDefs) {
      this.softKeyDefs = softKeyDefs;
      // While candidates are shown, the new defs are only stored. They appear on the next
      // clearCandidates.
      if (!candidatesPut) {
        clearCandidates();
      }
    }
  }
}
