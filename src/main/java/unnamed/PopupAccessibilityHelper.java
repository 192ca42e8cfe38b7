/*
 * Holds the accessibility state a popup needs. The state is read once, when the helper is made,
 * and decides whether popup items are focusable and clickable. The helper also gives the spoken
 * text for items and icons. registerView attaches the shared onClickListener to each item, so that
 * listener must be set before any items are registered.
 */
package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

/** Makes the items of a popup usable with accessibility services. */
public final class PopupAccessibilityHelper {
  public final AccessibilityHelper accessibilityState;
  public final boolean touchExplorationActive;
  public final IconDescriptions iconDescriptions;
  /** Gets the clicks on the popup's items when accessibility services click them. */
  public View.OnClickListener onClickListener;
  public PopupAccessibilityHelper(Context context) {
    this.accessibilityState = AccessibilityHelper.getInstance(context);
    // Copied once, so later changes to touch exploration are not seen by this helper.
    this.touchExplorationActive = accessibilityState.touchExplorationEnabled;
    this.iconDescriptions = new IconDescriptions(context);
  }

  /** Makes a popup item focusable and clickable for accessibility services. */
  public void registerView(View itemView) {
    // With accessibility services off, the item is made unfocusable and its click listener is
    // removed.
    itemView.setFocusable(accessibilityState.enabled);
    itemView.setOnClickListener(accessibilityState.enabled ? onClickListener : null);
  }

  /** What is spoken for an item showing the text and sending the key code. */
  public String getContentDescription(int keyCode, String text) {
    // The space key gives "space" whatever its text says; any other key gives the text it shows,
    // which may be null.
    return hasFixedDescription(keyCode) ? getFixedDescription() : text;
  }

  /** Whether the key code is spoken by a fixed word rather than by what the item shows. */
  public boolean hasFixedDescription(int keyCode) {
    return keyCode == KeyEvent.KEYCODE_SPACE;
  }

  public String getFixedDescription() {
    return "space";
  }

  /** Spoken names of icons: the icon resource's name. */
  public static final class IconDescriptions {
    private final Context context;

    IconDescriptions(Context context) {
      this.context = context;
    }

    /**
     * Takes a drawable resource id and returns the label ComponentUtils gives for that resource.
     */
    public String getDescription(int drawableResId) {
      return ComponentUtils.getResourceLabel(context, drawableResId);
    }
  }
}
