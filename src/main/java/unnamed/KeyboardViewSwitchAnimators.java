/*
 * Passes one keyboard view switch to every animator in the public list, in insertion order, each
 * with the same old and new views; an empty list does nothing.
 */
package unnamed;

import android.view.View;

import com.google.android.apps.inputmethod.libs.framework.core.IKeyboardViewSwitchAnimator;

import java.util.ArrayList;
import java.util.List;

/** The animators of one keyboard view holder, run in turn when its view changes. */
public final class KeyboardViewSwitchAnimators {
  public final List<IKeyboardViewSwitchAnimator> animators = new ArrayList<>();

  public void onKeyboardViewSwitched(View oldView, View newView) {
    for (IKeyboardViewSwitchAnimator animator : animators) {
      animator.onKeyboardViewSwitched(oldView, newView);
    }
  }
}
