package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.apps.inputmethod.libs.framework.R;

import unnamed.AccessibilityHelper;
import unnamed.BitmapUtils;
import unnamed.EditKeyboardClickListener;
import unnamed.ExpandKeyboardClickListener;
import unnamed.SwitchHandClickListener;

/**
 * A KeyboardSideFrame contains the buttons to expand the keyboard, to switch the keyboard to the
 * other hand and to start editing the keyboard. Its height is limited by the maxHeight attribute.
 */
public class KeyboardSideFrame extends LinearLayout {

  /**
   * The interface which could be used to receive the pressed event from the buttons in
   * KeyboardSideFrame.
   */
  public interface OneHandListener {
    /** Called when the button which used to expand the keyboard is pressed.*/
    void expandKeyboard();
    /** Called when button which used to switch the keyboard to the other hand is pressed.*/
    void switchToOtherHand();
    /** Called when the button which starts the keyboard editing is pressed. */
    void startEditingKeyboard();
  }

  private int maxHeight;
  public OneHandListener oneHandListener;

  public KeyboardSideFrame(Context context) {
    super(context);
    // Without attributes there is no height limit, so onMeasure never clamps.
    maxHeight = Integer.MAX_VALUE;
  }

  public KeyboardSideFrame(Context context, AttributeSet attrs) {
    super(context, attrs);
    // The "maxHeight" attribute is read through BitmapUtils.getIntAttribute; what it returns when
    // the attribute is missing depends on that helper.
    maxHeight = BitmapUtils.getIntAttribute(context, attrs, "maxHeight");
  }

  public KeyboardSideFrame(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    maxHeight = BitmapUtils.getIntAttribute(context, attrs, "maxHeight");
  }

  public KeyboardSideFrame(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
    super(context, attrs, defStyle, defStyleRes);
    maxHeight = BitmapUtils.getIntAttribute(context, attrs, "maxHeight");
  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();
    // Each button is optional in the inflated layout; a missing id leaves that button without a
    // listener or accessibility setup.
    View listView = findViewById(R.id.keyboard_side_frame_switch_layout_button);
    if (listView != null) {
      listView.setOnClickListener(new ExpandKeyboardClickListener(this));
      // Sets up accessibility for the button.
      AccessibilityHelper.getInstance(getContext());
      AccessibilityHelper.setupAccessibility(listView);
    }

    View switchView = findViewById(R.id.keyboard_side_frame_switch_side_button);
    if (switchView != null) {
      switchView.setOnClickListener(new SwitchHandClickListener(this));
      // Sets up accessibility for the button.
      AccessibilityHelper.getInstance(getContext());
      AccessibilityHelper.setupAccessibility(switchView);
    }

    View editView = findViewById(R.id.keyboard_side_frame_edit_keyboard_button);
    if (editView != null) {
      editView.setOnClickListener(new EditKeyboardClickListener(this, editView));
      // Sets up accessibility for the button.
      AccessibilityHelper.getInstance(getContext());
      AccessibilityHelper.setupAccessibility(editView);
    }
  }

  /**
   * Only the requested size is clamped and the mode is kept. For example, AT_MOST 900 with
   * maxHeight 600 becomes AT_MOST 600, while 500 passes through unchanged.
   */
  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

    if (measuredHeight > maxHeight) {
      heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, heightMode);
    }

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
