/*
 * Tracks the bar's shifted key views and the one animator running per view; unshift animates a key
 * from wherever it is back to zero, resetAll does that for every shifted key, and clearShifts
 * cancels all motion and snaps keys home at once.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Property;
import android.view.View;

import com.google.android.apps.inputmethod.libs.framework.keyboard.widget.AccessPointsBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Opens a gap on the access points bar where a dragged access point would drop: the keys from
 * there on shift by one slot, and shift back when the drag moves on.
 */
public final class AccessPointReorderAnimator {
  private static final long SHIFT_DURATION_MS = 150L;

  public final Context context;
  public boolean rtl;
  public AccessPointsBar accessPointsBar;
  public final Set<View> shiftedViews = new HashSet<>();
  public final Map<View, ObjectAnimator> runningAnimators = new HashMap<>();
  public final Property<View, Float> translationProperty = View.TRANSLATION_X;
  /** The bounce of a dropped key; inflated on first use. */
  public ObjectAnimator scaleAnimator;

  public AccessPointReorderAnimator(Context context) {
    this.context = context;
  }

  /** An animator of the view's property that forgets itself when done. */
  public ObjectAnimator createShiftAnimator(final View view, Property<View, Float> property) {
    ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, 0f);
    animator.setDuration(SHIFT_DURATION_MS);
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        // The entry is dropped only if it is still this animator, because a newer animator started
        // for the same view after this one must stay tracked.
        if (runningAnimators.get(view) == animation) {
          runningAnimators.remove(view);
        }
      }
    });
    return animator;
  }

  /** Moves a shifted key back to its slot. */
  public void unshift(View view) {
    // The previous animator is cancelled before the new one starts, so two animators never drive
    // the same view's translation.
    ObjectAnimator running = runningAnimators.get(view);
    if (running != null) {
      running.cancel();
    }
    ObjectAnimator animator = createShiftAnimator(view, translationProperty);
    // Starting from the current translation lets a key caught mid-shift return smoothly instead of
    // jumping.
    animator.setFloatValues(view.getTranslationX(), 0f);
    animator.start();
    runningAnimators.put(view, animator);
  }

  /** Moves every shifted key back. */
  public void resetAll() {
    for (View view : new ArrayList<>(shiftedViews)) {
      unshift(view);
    }
    shiftedViews.clear();
  }

  /** Puts every key back at once, as the bar's order is final. */
  public void clearShifts() {
    Set<View> views = new HashSet<>(shiftedViews);
    views.addAll(runningAnimators.keySet());
    // Cancelling ends each animator, whose listener removes it from runningAnimators, so the
    // values are copied before the loop; cancelling before zeroing also keeps a running animator
    // from moving a key again.
    for (ObjectAnimator animator : new ArrayList<>(runningAnimators.values())) {
      animator.cancel();
    }
    runningAnimators.clear();
    for (View view : views) {
      view.setTranslationX(0f);
    }
    shiftedViews.clear();
  }
}
