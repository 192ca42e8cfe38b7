package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.apps.inputmethod.libs.framework.core.Action;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ActionDef;

import unnamed.BitmapUtils;
import unnamed.SimplePopupView;

/**
 * The class represents basic key popup view which is able to display the key associated with the
 * access point. The display content at this level does not have hierarchical view, which means
 * only one popup characters or symbol will be displayed.
 */
public class BasicPopupView extends SimplePopupView {

  private TextView labelView;
  private ImageView iconView;
  private View backgroundView;
  private KeyData currentKeyData;
  /**
   * Hidden and pressed flags mirror the current view state so visibility and pressed state are
   * only changed when they differ.
   */
  private boolean labelHidden = true;
  private boolean iconHidden = true;
  private boolean labelPressed = false;
  private boolean iconPressed = false;
  private boolean longPress = false;

  public BasicPopupView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public BasicPopupView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected final void initAttributes(Context context, AttributeSet attrs) {
    super.initAttributes(context, attrs);
    // The returned value is discarded; the call only reads the attribute.
    BitmapUtils.getBoolean(context, attrs, null, "remeasure_on_change", false);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    labelView = (TextView) findViewById(R.id.label_view);
    iconView = (ImageView) findViewById(R.id.icon_view);
    backgroundView = findViewById(R.id.popup_background);
  }

  @Override
  public KeyData init(
      View parentView, View anchorView, float offsetX, float offsetY,
      ActionDef actionDef, int[] offset, boolean popupWindowProperty) {
    // The popup is reset first, so state from an earlier key does not carry over.
    resetPopup();
    KeyData showingKeyData = null;
    if (actionDef != null && actionDef.hasKeyData()) {
      // Only the first key data and its icon and label are used; the popup shows a single item.
      currentKeyData = actionDef.keyDatas[0];

      // Load popup info from current key data.
      int iconId = actionDef.getIconId(0);
      String label = actionDef.getLabel(0);
      longPress = actionDef.action == Action.LONG_PRESS;

      // Refresh icon view if associated with current key data.
      if (iconId != 0) {
        // Icon takes precedence over label: when both exist, the label is hidden and only the icon
        // shows.
        if (!labelHidden) {
          labelView.setVisibility(View.GONE);
          labelHidden = true;
        }

        // Pressed state follows long press, but it is tracked separately for the icon path and the
        // label path.
        if (longPress != iconPressed) {
          setPressed(longPress);
          iconPressed = longPress;
        }

        // Use image view to display icon.
        iconView.setImageResource(iconId);

        if (iconHidden) {
          iconView.setVisibility(View.VISIBLE);
          iconHidden = false;
        }
      } else if (label != null) {
        // Hide image view instead and show text label if icon is not available.
        if (!iconHidden) {
          // The drawable is cleared as well as hidden, so a stale icon is not shown when the view
          // is made visible again.
          iconView.setImageDrawable(null);
          iconView.setVisibility(View.GONE);
          iconHidden = true;
        }

        // The label is formatted with the key's data, so it may differ from the raw label string.
        CharSequence keyLabel = textFormatter.format(
            label, currentKeyData.data);

        if (longPress != labelPressed) {
          setPressed(longPress);
          labelPressed = longPress;
        }

        // Or use text view to display label.
        labelView.setText(keyLabel);

        if (labelHidden) {
          labelView.setVisibility(View.VISIBLE);
          labelHidden = false;
        }
      }

      if (backgroundView != null) {
        backgroundView.setVisibility(popupWindowProperty ? View.VISIBLE : View.GONE);
      }

      // Place this popup view left aligned and vertically centered at the (dx, dy) point.
      offset[2] = Gravity.LEFT | Gravity.CENTER_VERTICAL;
      offset[0] = 0;
      offset[1] = 0;
      showingKeyData = currentKeyData;
    }
    // Null when there is no action def or it has no key data; offset is then left untouched.
    return showingKeyData;
  }

  @Override
  public KeyData handle(float x, float y, boolean forceRefresh) {
    // Position is ignored because the popup shows only one item.
    return currentKeyData;
  }

  @Override
  public boolean acceptMotionEvent() {
    // Motion events are taken only for long-press popups.
    return longPress;
  }
}
