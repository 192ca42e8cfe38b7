/*
 * A shared base for key popups. It loads the show and hide animators at construction, hands them
 * to the popup animation helper on request, and gives inert defaults for the rest of the popup
 * contract. Subclasses call prepareInit before refilling a reused popup, so a half-finished
 * animation cannot leave it faded or hidden.
 */
package unnamed;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.apps.inputmethod.libs.framework.keyboard.PopupAnimationHelper;
import com.google.android.apps.inputmethod.libs.framework.keyboard.PopupShowable;

/**
 * Base of the key popups laid out as lines of items: the show and hide animations named by the
 * layout (un-namespaced {@code show_animation}, {@code hide_animation}), and the defaults of
 * {@link PopupShowable}.
 */
public abstract class BasePopupView extends LinearLayout implements PopupShowable {
  /**
   * Ids given to the helper with each animator, telling the show animation from the hide
   * animation.
   */
  private static final int SHOW_ANIMATION = 1;
  private static final int HIDE_ANIMATION = 2;

  /** Turns a popup label and its key's data into the text shown. */
  public final LabelFormatter labelFormatter = new LabelFormatter();
  private Animator showAnimation;
  private Animator hideAnimation;

  public BasePopupView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    loadAttributes(context, attrs);
  }

  /** Called from the constructor, before the subclass's own fields are set. */
  protected void loadAttributes(Context context, AttributeSet attrs) {
    // A null result leaves both animators null, so the popup shows and hides without animation.
    Animator[] animations = PopupAnimationHelper.loadPopupAnimations(context, attrs);
    if (animations != null) {
      showAnimation = animations[0];
      hideAnimation = animations[1];
    }
  }

  /** Ends what a previous showing left running before the popup is filled again. */
  protected final void prepareInit() {
    if (showAnimation != null) {
      // end() jumps each animator to its final state. Alpha and visibility are then forced back,
      // since a finished hide animation may have left the view faded or gone.
      showAnimation.end();
    }
    if (hideAnimation != null) {
      hideAnimation.end();
    }
    setAlpha(1f);
    setVisibility(View.VISIBLE);
  }

  @Override
  public Animator getShowPopupAnimation(PopupAnimationHelper helper, boolean update) {
    // Updating a popup that is already showing gets no show animation, so the animation is not
    // replayed.
    if (update || showAnimation == null) {
      return null;
    }
    helper.attachAnimation(showAnimation, this, SHOW_ANIMATION);
    return showAnimation;
  }

  @Override
  public Animator getHidePopupAnimation(PopupAnimationHelper helper) {
    if (hideAnimation != null) {
      helper.attachAnimation(hideAnimation, this, HIDE_ANIMATION);
    }
    return hideAnimation;
  }

  @Override
  public void onPopupAnimationStart(int animationId) {}

  @Override
  public void onPopupAnimationEnd(int animationId) {}

  @Override
  public void reset() {}

  @Override
  public boolean acceptMotionEvent() {
    return false;
  }

  @Override
  public boolean cancelable() {
    return true;
  }

  @Override
  public boolean coversSoftKey() {
    return false;
  }

  @Override
  public void setSubViewsOnClickListener(View.OnClickListener listener) {}

  /** A label with {@code %s} gets the key's data there; any other label shows as it is. */
  public static final class LabelFormatter {
    public CharSequence format(String label, Object data) {
      if (label == null) {
        return data == null ? null : data.toString();
      }
      // String.format puts data in place of %s: the label "Hold %s" with data "a" gives "Hold a".
      // A null label shows the data's text, and a null label with null data gives null.
      return label.contains("%s") ? String.format(label, data) : label;
    }
  }
}
