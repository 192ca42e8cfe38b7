/*
 * Shows a popup grid of alternative keys from an ActionDef next to an anchor key and tracks a
 * finger across it to pick one. init builds one LinearLayout per line of inflated item views and
 * fills them through populateItems, which also sets itemWidth. It then measures the popup,
 * positions it inside the parent, reorders columns and selects a default item. It returns the
 * initially selected KeyData and writes the popup offset into pos. handle later maps each touch
 * point to a row and column, using popupX/popupY and itemWidth from init, and drops the selection
 * once the touch strays past moveThreshold.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ActionDef;

import java.util.ArrayList;

import unnamed.AccessibilityFocusTask;
import unnamed.BasePopupView;
import unnamed.BitmapUtils;
import unnamed.PopupAccessibilityHelper;
import unnamed.PopupConstants.Placement;
import unnamed.ViewBounds;

public class RectangularPopupView
    extends BasePopupView
{
  private ActionDef actionDef;
  private PopupAccessibilityHelper accessibilityHelper;
  private Rect anchorRect;
  private float anchorX;
  private float anchorY;
  private boolean balancedPlacement;
  private int defaultIndex;
  /**
   * Index of the highlighted key in both itemViews and keyDatas, or -1 when nothing is
   * highlighted.
   */
  private int selectedIndex;
  /**
   * Column, or position down a vertical line for side placements, that is lined up with the
   * anchor; getSelectedCenterX/Y read it.
   */
  private int selectedColumn;
  /**
   * Holds one view per key in key order, so position k is the view whose id is k and whose key is
   * keyDatas[k].
   */
  private ArrayList<View> itemViews;
  private boolean firstKeyAsDefault;
  private int textViewResId;
  private int imageViewResId;
  private int maxItemsPerRow;
  /**
   * Widest natural item width found by populateItems; it is the step for column hit-testing in
   * handle and the base of moveThreshold.
   */
  private int itemWidth;
  private int placement;
  private int itemsPerLine;
  /**
   * popupX and popupY are the popup's top-left corner in the parent's coordinates, and handle
   * compares raw touch coordinates against them.
   */
  private int popupX;
  private int popupY;
  /**
   * Distance past the popup edges after which handle clears the selection; init sets it to 1.5
   * item widths.
   */
  private int moveThreshold;
  
  public RectangularPopupView(Context context, AttributeSet attrs, int defStyleRes)
  {
    super(context, attrs, defStyleRes);
    itemViews = new ArrayList<>();
    anchorRect = new Rect();
    accessibilityHelper = new PopupAccessibilityHelper(context);
  }
  
  public RectangularPopupView(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }
  
  @Override
  protected final void loadAttributes(Context context, AttributeSet attrs)
  {
    super.loadAttributes(context, attrs);
    // Both resource ids are 0 when the attribute is absent, and isTextAt/isImageAt treat 0 as "no
    // such view".
    textViewResId = attrs.getAttributeResourceValue(null, "text_view", 0);
    imageViewResId = attrs.getAttributeResourceValue(null, "image_view", 0);
    maxItemsPerRow = BitmapUtils.getInt(context, attrs, null, "max_item_per_row", 3);
    balancedPlacement = BitmapUtils.getBoolean(context, attrs, null, "balanced_placement", true);
    firstKeyAsDefault = BitmapUtils.getBoolean(context, attrs, null, "first_key_as_default", true);
  }
  
  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();
    // Inflated children are dropped because init builds the lines itself; selectedIndex starts at
    // -1 so no item counts as selected yet.
    removeAllViews();
    selectedIndex = -1;
  }
  
  @Override
  public KeyData init(View parentView, View parent, float anchorX, float anchorY, ActionDef actionDef, int[] pos, boolean isBelowContainer)
  {
    prepareInit();
    KeyData selectedKeyData = null;
    // A null or empty definition returns null before any view is touched.
    if ((actionDef == null) || (actionDef.keyDatas.length == 0)) {
      return selectedKeyData;
    }
    this.actionDef = actionDef;
    // The action definitions name no direction: popups open upwards.
    switch (0)
    {
    case 3: 
      placement = Placement.DOWN;
      setOrientation(VERTICAL);
      break;
    case 4: 
      placement = Placement.LEFT;
      setOrientation(HORIZONTAL);
      break;
    case 5: 
      placement = Placement.RIGHT;
      setOrientation(HORIZONTAL);
      break;
    default: 
      placement = Placement.UP;
      setOrientation(VERTICAL);
    }
    this.anchorX = anchorX;
    this.anchorY = anchorY;
    
    int numOfItems = actionDef.keyDatas.length;
    
    // Clears the lines left over from a previous init.
    removeAllViews();
    
    int numOfLines;
    // The general formula would split 4 items (max 3) into 2 lines of 2: (4-1)/3+1 = 2 lines and
    // (4-1)/2+1 = 2 per line. This case forces 3 per line instead, giving a 3+1 layout.
    if ((balancedPlacement) && (numOfItems == 4) && (maxItemsPerRow == 3))
    {
      itemsPerLine = 3;
      numOfLines = 2;
    }
    else
    {
      // Uses the fewest lines, then spreads items evenly across them; e.g. 5 items, max 3 gives
      // (4/3)+1 = 2 lines and (4/2)+1 = 3 per line.
      numOfLines = (numOfItems - 1) / maxItemsPerRow + 1;
      itemsPerLine = ((numOfItems - 1) / numOfLines + 1);
    }
    // Lines run across the popup's stacking direction, so UP/DOWN stacks horizontal rows and
    // LEFT/RIGHT places vertical columns side by side.
    int lineOrientation = getOrientation() == VERTICAL ? HORIZONTAL : VERTICAL;
    for (int i = 0; i < numOfLines; i++)
    {
      LinearLayout line = new LinearLayout(getContext());
      line.setOrientation(lineOrientation);
      addView(line);
      for (int j = 0; j < itemsPerLine; j++)
      {
        // The line index is passed through toChildIndex so that the view type chosen here matches
        // the key that populateItems later puts in this slot.
        int itemIndex = toChildIndex(i, numOfLines) * itemsPerLine + j;
        
        if (isTextAt(itemIndex))
        {
          inflate(getContext(), textViewResId, line);
        }
        else if (isImageAt(itemIndex))
        {
          inflate(getContext(), imageViewResId, line);
        }
        else
        {
          // Slots past the last key, and keys with neither label nor icon, get the text view when
          // one is configured and the image view otherwise.
          inflate(getContext(), textViewResId != 0 ? textViewResId : imageViewResId, line);
        }
        // Inflating with the line as root appends the new view, so it is the line's j-th child.
        View itemView = line.getChildAt(j);
        
        accessibilityHelper.registerView(itemView);
        
        // Slots stay INVISIBLE, keeping their space so lines stay aligned, until populateItems
        // shows the ones that hold a key.
        itemView.setVisibility(INVISIBLE);
      }
    }
    populateItems();
    // Only the layout params are set, so every slot, filled or not, takes the widest item's width
    // at the measure on the next line.
    setItemWidth(itemWidth);
    measure(0, 0);
    ViewBounds.getBounds(parent, parentView, anchorRect);
    // Picks the middle column, e.g. column 1 of 3; unbalanced popups whose first key is the
    // default start at column 0.
    if ((balancedPlacement) || (!firstKeyAsDefault)) {
      selectedColumn = ((itemsPerLine - 1) / 2);
    } else {
      selectedColumn = 0;
    }
    if ((placement == Placement.DOWN) || (placement == Placement.UP))
    {
      int parentWidth = parentView.getWidth();
      int centerX = anchorRect.centerX();
      
      int measuredWidth = getMeasuredWidth();
      int measuredHeight = getMeasuredHeight();
      // The popup's bottom edge is placed on the anchor's top edge.
      popupY = (anchorRect.top - measuredHeight);
      // If putting column 0 under the anchor would push the right edge past the parent, the last
      // column goes under the anchor so the popup extends leftward.
      if ((!balancedPlacement) && (firstKeyAsDefault) && (anchorRect.centerX() - getSelectedCenterX() + measuredWidth > parentWidth)) {
        selectedColumn = (itemsPerLine - 1);
      }
      double deltaX = getSelectedCenterX();
      // Shift the selected column so the popup stays inside the parent horizontally.
      if (centerX - deltaX < 0.0D)
      {
        // Counts the whole columns that fit left of the anchor center; e.g. centerX 50 and
        // itemWidth 40 gives (int)(1.25-0.5) = 0, so column 0 sits under the anchor.
        int nearestColumn = (int)((float)centerX / itemWidth - 0.5D);
        selectedColumn = Math.min(itemsPerLine - 1, nearestColumn);
        deltaX = getSelectedCenterX();
      }
      else if (centerX - deltaX + measuredWidth > parentWidth)
      {
        // Mirror case: counts the columns that fit right of the anchor center and lines up the
        // column that many places from the last.
        int columnsFromRight = (int)((float)(parentWidth - centerX) / itemWidth - 0.5D);
        selectedColumn = Math.max(0, itemsPerLine - 1 - columnsFromRight);
        deltaX = getSelectedCenterX();
      }
      popupX = ((int)(centerX - deltaX));
      // Final clamp in case even the adjusted column leaves the popup outside the parent.
      if (popupX < 0) {
        popupX = 0;
      } else if (popupX + measuredWidth > parentWidth) {
        popupX = (parentWidth - measuredWidth);
      }
    }
    else
    {
      int parentWidth = parentView.getWidth();
      int parentHeight = parentView.getHeight();
      // Side placements center the selected item on the touch Y rather than on the anchor
      // rectangle.
      int touchY = Math.round(this.anchorY);
      
      int measuredWidth = getMeasuredWidth();
      int measuredHeight = getMeasuredHeight();
      double deltaY = getSelectedCenterY();
      // If the popup would run past the parent's bottom, the last item is lined up with the touch
      // so the popup extends upward.
      if (touchY - deltaY + measuredHeight > parentHeight)
      {
        selectedColumn = (itemsPerLine - 1);
        deltaY = getSelectedCenterY();
      }
      popupY = ((int)(touchY - deltaY));
      if (placement == Placement.RIGHT)
      {
        popupX = anchorRect.right;
        // With no room on the chosen side the popup flips, and placement is updated so handle uses
        // the side actually used.
        if (popupX + measuredWidth > parentWidth)
        {
          popupX = (anchorRect.left - measuredWidth);
          placement = Placement.LEFT;
        }
      }
      else
      {
        popupX = (anchorRect.left - measuredWidth);
        if (popupX < 0)
        {
          popupX = anchorRect.right;
          placement = Placement.RIGHT;
        }
      }
    }
    // The offset is written relative to the anchor rectangle's top-left corner.
    pos[0] = (popupX - anchorRect.left);
    pos[1] = (popupY - anchorRect.top);
    
    rearrangeItems();
    
    selectDefaultItem();
    // Kept so handle can still return the default key while item heights are 0, before the popup
    // has been laid out.
    defaultIndex = selectedIndex;
    
    // e.g. an itemWidth of 40 gives a threshold of 60.
    moveThreshold = ((int)(1.5D * itemWidth));
    
    selectedKeyData = actionDef.keyDatas[selectedIndex];
    
    return selectedKeyData;
  }
  
  private final boolean isTextAt(int index)
  {
    // A key whose label and icon are both set is shown as text when a text view is configured.
    return (textViewResId != 0) && (actionDef.getPopupLabel(index) != null);
  }
  
  private final boolean isImageAt(int index)
  {
    return (imageViewResId != 0) && (actionDef.getPopupIcon(index) != 0);
  }
  
  private final void setItemWidth(int itemWidth)
  {
    for (int i = 0; i < getChildCount(); i++)
    {
      ViewGroup child = (ViewGroup)getChildAt(i);
      for (int j = 0; j < child.getChildCount(); j++)
      {
        View itemView = child.getChildAt(j);
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.width = itemWidth;
      }
    }
  }
  
  private final double getSelectedCenterX()
  {
    View selectedChild = ((ViewGroup)getChildAt(0)).getChildAt(selectedColumn);
    // Assumes equal item widths, as setItemWidth arranges; e.g. column 1, width 40, left padding 8
    // gives 1.5*40+8 = 68.
    double deltaX = (selectedColumn + 0.5D) * selectedChild.getMeasuredWidth();
    return deltaX + getPaddingLeft();
  }
  
  private final double getSelectedCenterY()
  {
    View selectedChild = ((ViewGroup)getChildAt(0)).getChildAt(selectedColumn);
    double deltaY = (selectedColumn + 0.5D) * selectedChild.getMeasuredHeight();
    return deltaY + getPaddingTop();
  }
  
  private final void populateItems()
  {
    itemViews.clear();
    itemWidth = 0;
    
    int childNum = getChildCount();
    int keyNum = actionDef.keyDatas.length;
    for (int i = 0; i < childNum; i++)
    {
      // Key group i goes into child toChildIndex(i), the same mapping used when the views were
      // inflated.
      int index = toChildIndex(i, childNum);
      for (int j = 0; j < itemsPerLine; j++)
      {
        View itemView = ((ViewGroup)getChildAt(index)).getChildAt(j);
        
        int itemIndex = i * itemsPerLine + j;
        if (itemIndex >= keyNum)
        {
          // Id -1 marks an empty slot, and handle ignores views whose id is out of range.
          itemView.setId(-1);
        }
        else
        {
          KeyData keyData = actionDef.keyDatas[itemIndex];
          if (isTextAt(itemIndex))
          {
            TextView textView = (TextView)itemView.findViewById(R.id.popup_item_text);
            // labelFormatter is inherited; the label is formatted with the key's data before
            // display.
            CharSequence text = labelFormatter.format(actionDef.getPopupLabel(itemIndex), keyData.data);
            textView.setText(text);
            // An empty formatted label hides the TextView, while the item itself still becomes
            // visible.
            textView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
            
            String contentDescription = accessibilityHelper.getContentDescription(keyData.keyCode, textView.getText().toString());
            itemView.setContentDescription(contentDescription);
          }
          else if (isImageAt(itemIndex))
          {
            ImageView imageView = (ImageView)itemView.findViewById(R.id.popup_item_image);
            
            int drawable = actionDef.getPopupIcon(itemIndex);
            imageView.setImageResource(drawable);
            
            PopupAccessibilityHelper helper = accessibilityHelper;
            String contentDescription;
            if (helper.hasFixedDescription(keyData.keyCode)) {
              contentDescription = helper.getFixedDescription();
            } else {
              contentDescription = helper.iconDescriptions.getDescription(drawable);
            }
            itemView.setContentDescription(contentDescription);
          }
          itemView.setVisibility(VISIBLE);
          itemView.setId(itemIndex);
          
          itemViews.add(itemView);
          
          // An unspecified measure gives the item's natural width, and the maximum over all items
          // becomes itemWidth.
          itemView.measure(0, 0);
          itemWidth = Math.max(itemWidth, itemView.getMeasuredWidth());
        }
      }
    }
  }
  
  public final void selectDefaultItem()
  {
    if (itemViews.isEmpty()) {
      return;
    }
    // With firstKeyAsDefault the default is key 0, which rearrangeItems moves under the anchor;
    // otherwise it is key selectedColumn, the key in group 0 at that column.
    int defaultItem = firstKeyAsDefault ? 0 : selectedColumn;
    
    setItemSelected(itemViews.get(defaultItem), true);
    selectedIndex = defaultItem;
  }
  
  // Reorders each line so that items fan out alternately around the selected column.
  private final void rearrangeItems()
  {
    // Runs only when key 0 must be the default but its column is not the one under the anchor.
    if ((firstKeyAsDefault) && (selectedColumn != 0))
    {
      int childNum = getChildCount();
      for (int i = 0; i < childNum; i++)
      {
        int index = toChildIndex(i, childNum);
        ViewGroup line = (ViewGroup)getChildAt(index);
        View[] items = new View[itemsPerLine];
        for (int j = 0; j < itemsPerLine; j++)
        {
          int column = j;
          if (firstKeyAsDefault)
          {
            // Keys fan out around selectedColumn as far as both sides have room, then fill the
            // remaining side in order.
            int radius = Math.min(selectedColumn, itemsPerLine - 1 - selectedColumn);
            int symmetricCount = radius * 2 + 1;
            boolean leftDir = selectedColumn < itemsPerLine / 2;
            if (j < symmetricCount)
            {
              // e.g. 3 per line and selectedColumn 1: j=0 goes to column 1, j=1 to column 2, j=2
              // to column 0, giving keys 2,0,1 from left to right.
              int offset = (j + 1) / 2;
              column = selectedColumn + offset * ((j % 2 != 0) ? 1 : -1);
            }
            else
            {
              // Past the symmetric band, leftover items fill the longer side; e.g. 4 per line,
              // selectedColumn 1 sends j=3 to column 3, and selectedColumn 2 sends it to column 0.
              column = leftDir ? j : itemsPerLine - 1 - j;
            }
          }
          // View ids are untouched, so after reordering handle still maps each view to its own
          // key.
          items[column] = line.getChildAt(j);
        }
        line.removeAllViews();
        for (int j = 0; j < itemsPerLine; j++) {
          line.addView(items[j]);
        }
      }
    }
  }
  
  private final int toChildIndex(int itemIndex, int numOfLines)
  {
    boolean forward = (placement == Placement.DOWN) || (placement == Placement.RIGHT);
    
    // Line order is reversed for UP and LEFT, so key group 0 ends up in the last child.
    return forward ? itemIndex : numOfLines - 1 - itemIndex;
  }
  
  @Override
  public KeyData handle(float x, float y, boolean isDown)
  {
    KeyData keyData = null;
    
    int itemHeight = 0;
    if (!itemViews.isEmpty())
    {
      View firstItem = itemViews.get(0);
      // The height is 0 until the popup has been laid out, and then handle falls back to the
      // default key.
      itemHeight = firstItem.getHeight();
    }
    if ((itemWidth != 0) && (itemHeight != 0))
    {
      boolean far;
      // Each case tests three outer edges of the popup plus one limit measured from the anchor
      // point against moveThreshold; any other placement value never counts as far.
      switch (placement - 1)
      {
      case 0: 
        far = (y - popupY - getHeight() > moveThreshold) || (popupX - x > moveThreshold) || (x - popupX - getWidth() > moveThreshold) || (anchorY - y > moveThreshold);
        
        break;
      case 1: 
        far = (this.popupY - y > moveThreshold) || (popupX - x > moveThreshold) || (x - popupX - getWidth() > moveThreshold) || (y - anchorY > moveThreshold);
        
        break;
      case 2: 
        far = (x - popupX - getWidth() > moveThreshold) || (this.popupY - y > moveThreshold) || (y - this.popupY - getHeight() > moveThreshold) || (anchorX - x > moveThreshold);
        
        break;
      case 3: 
        far = (popupX - x > moveThreshold) || (this.popupY - y > moveThreshold) || (y - this.popupY - getHeight() > moveThreshold) || (x - anchorX > moveThreshold);
        
        break;
      default: 
        far = false;
      }
      if (far)
      {
        clearSelection();
      }
      else
      {
        float dy = 0.0F;
        float dx = 0.0F;
        if (placement == Placement.UP) {
          // Biases the touch a quarter item in the direction the popup opens; e.g. itemHeight 80
          // gives dy = -20.
          dy = -0.25F;
        } else if (placement == Placement.DOWN) {
          dy = 0.25F;
        }
        if (placement == Placement.LEFT) {
          dx = -0.25F;
        } else if (placement == Placement.RIGHT) {
          dx = 0.25F;
        }
        dy *= itemHeight;
        dx *= itemWidth;
        
        // px holds the vertical offset and py the horizontal one; both are clamped to the content
        // area before being divided into a row and a column.
        float px = y + dy - popupY - getPaddingTop();
        float py = x + dx - popupX - getPaddingLeft();
        
        px = clampFloat(px, getHeight() - getPaddingTop() - getPaddingBottom());
        py = clampFloat(py, getWidth() - getPaddingLeft() - getPaddingRight());
        
        // e.g. a vertical offset of 100 with itemHeight 80 gives row 1; an offset at the bottom
        // edge can give the row count itself, which the clampInt below pulls back in range.
        int row = (int)(px / itemHeight);
        int column = (int)(py / itemWidth);
        
        View selected = null;
        // For UP/DOWN the children are rows, while for side placements they are columns, so row
        // and column swap roles.
        if ((placement == Placement.UP) || (placement == Placement.DOWN))
        {
          ViewGroup line = (ViewGroup)getChildAt(clampInt(row, getChildCount() - 1));
          if (line != null) {
            selected = line.getChildAt(clampInt(column, line.getChildCount() - 1));
          }
        }
        else
        {
          ViewGroup line = (ViewGroup)getChildAt(clampInt(column, getChildCount() - 1));
          if (line != null) {
            selected = line.getChildAt(clampInt(row, line.getChildCount() - 1));
          }
        }
        // A touch on an invisible or empty slot leaves the current selection unchanged.
        if ((selected != null) && (selected.getVisibility() == VISIBLE))
        {
          int pressed = selected.getId();
          if ((pressed >= 0) && (pressed < itemViews.size()) && (selectedIndex != pressed))
          {
            if (selectedIndex != -1)
            {
              View previousSelected = itemViews.get(selectedIndex);
              if (previousSelected != null) {
                setItemSelected(previousSelected, false);
              }
            }
            selectedIndex = pressed;
            setItemSelected(selected, true);
          }
        }
        // Returns the current selection even when this touch did not change it.
        if (selectedIndex != -1) {
          keyData = actionDef.keyDatas[selectedIndex];
        }
      }
    }
    else if (defaultIndex != -1)
    {
      keyData = actionDef.keyDatas[defaultIndex];
    }
    return keyData;
  }
  
  public final void clearSelection()
  {
    if (selectedIndex != -1)
    {
      // The check covers reset, which empties itemViews without clearing selectedIndex.
      if (!itemViews.isEmpty())
      {
        View selectedView = itemViews.get(selectedIndex);
        setItemSelected(selectedView, false);
      }
      selectedIndex = -1;
    }
  }
  
  private static float clampFloat(float value, int bound)
  {
    // Limits the value to the range 0..bound, and a negative bound gives 0.
    return Math.max(Math.min(value, bound), 0.0F);
  }
  
  private static int clampInt(int value, int bound)
  {
    return Math.max(Math.min(value, bound), 0);
  }
  
  private final void setItemSelected(View itemView, boolean isSelected)
  {
    itemView.setPressed(isSelected);
    PopupAccessibilityHelper helper = accessibilityHelper;
    if (isSelected)
    {
      // Accessibility focus is posted to the view's message queue instead of being set here.
      itemView.post(new AccessibilityFocusTask(helper, itemView));
    }
    else if ((Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP_MR1) && (helper.accessibilityState.enabled) && 
      (itemView != null)) {
      itemView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_EXIT);
    }
  }
  
  @Override
  public void reset()
  {
    removeAllViews();
    itemViews.clear();
    itemWidth = 0;
    // After reset, handle returns null until init runs again, because itemWidth is 0 and
    // defaultIndex is -1.
    defaultIndex = -1;
  }
  
  @Override
  public boolean acceptMotionEvent()
  {
    return true;
  }
  
  @Override
  public boolean cancelable()
  {
    // The popup can be cancelled only while nothing is selected and touch exploration is off.
    return (selectedIndex == -1) && (!accessibilityHelper.touchExplorationActive);
  }
  
  @Override
  public void setSubViewsOnClickListener(View.OnClickListener listener)
  {
    // The listener is stored on the accessibility helper rather than set on each item view.
    accessibilityHelper.onClickListener = listener;
  }
}
