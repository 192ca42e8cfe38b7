/*
 * Base for a grid popup whose highlighted item is set by index and then handed to a
 * SelectActionConsumer through confirmSelection. init calls computeLayout to size the grid,
 * inflates rowCount rows of itemsPerRow text items, and highlights index 0; it always returns
 * null. Subclasses supply the mapping from grid slot to key (toChildIndex), its inverse
 * (getRowIndex, getColumnInRow) and per-item setup, and may override computeLayout and
 * setViewSelected. reset clears the keys and the consumer, so init must run again before
 * selectIndex or confirmSelection.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ActionDef;

import unnamed.BasePopupView;
import unnamed.LatinIME;
import unnamed.PopupAccessibilityHelper;

public abstract class SelectorPopupView
    extends BasePopupView
{
  /**
   * Four unit (dx, dy) steps, one per direction.
   */
  public static final int[][] DIRECTIONS = { { -1, 0 }, { 0, -1 }, { 1, 0 }, { 0, 1 } };
  
  private ActionDef actionDef;
  /**
   * Holds the definition's keys, indexed the same way as the item view ids; it is null after
   * reset.
   */
  public KeyData[] items;
  public SelectActionConsumer selectActionConsumer;
  private int itemTextViewResId;
  private int maxItemsPerRow;
  public int selectedIndex = -1;
  public int rowCount;
  public int itemsPerRow;
  public PopupAccessibilityHelper accessibilityHelper;
  
  public SelectorPopupView(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }
  
  public SelectorPopupView(Context context, AttributeSet attrs, int defStyleRes)
  {
    super(context, attrs, defStyleRes);
    accessibilityHelper = new PopupAccessibilityHelper(context);
  }
  
  @Override
  protected final void loadAttributes(Context context, AttributeSet attrs)
  {
    super.loadAttributes(context, attrs);
    itemTextViewResId = attrs.getAttributeResourceValue(null, "text_view", 0);
    // Falls back to 4 items per row when the attribute is absent.
    maxItemsPerRow = LatinIME.getIntAttribute(context, attrs, null, "max_items_per_row", 4);
  }
  
  @Override
  public KeyData init(View parentView, View parent, float anchorX, float anchorY, ActionDef actionDef, int[] pos, boolean isBelowContainer)
  {
    prepareInit();
    // Returns null for a missing or invalid definition, or one with no keys, before any view is
    // rebuilt.
    if ((actionDef == null) || (!actionDef.isValid())) {
      return null;
    }
    this.actionDef = actionDef;
    items = actionDef.keyData;
    if (items.length == 0) {
      return null;
    }
    // Must run before the loop below, which sizes the grid from rowCount and itemsPerRow.
    computeLayout(parentView, parent, anchorX, anchorY, pos);
    
    removeAllViews();
    
    setOrientation(VERTICAL);
    
    int numOfItems = items.length;
    for (int i = 0; i < rowCount; i++)
    {
      LinearLayout line = new LinearLayout(getContext());
      line.setOrientation(HORIZONTAL);
      addView(line);
      for (int j = 0; j < itemsPerRow; j++)
      {
        inflate(getContext(), itemTextViewResId, line);
        View itemView = line.getChildAt(j);
        prepareItemView(itemView);
        
        // The subclass maps this slot to a key index; slots mapped outside the key range are
        // hidden and get id -1.
        int itemIndex = toChildIndex(j, i);
        if ((itemIndex >= 0) && (itemIndex < numOfItems))
        {
          TextView textView = (TextView)itemView.findViewById(R.id.popup_item_text);
          CharSequence text = this.actionDef.getLabel(itemIndex);
          textView.setText(text);
          textView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
          
          itemView.setContentDescription(accessibilityHelper.getContentDescription(this.actionDef.keyData[itemIndex].code, text.toString()));
          
          itemView.setId(itemIndex);
          itemView.setVisibility(VISIBLE);
        }
        else
        {
          itemView.setId(-1);
          itemView.setVisibility(INVISIBLE);
        }
        accessibilityHelper.registerView(itemView);
      }
    }
    // Highlights key 0, which requires getItemView(0) to resolve to an existing slot.
    selectIndex(0);
    
    return null;
  }
  
  public void computeLayout(View parentView, View parent, float anchorX, float anchorY, int[] pos)
  {
    itemsPerRow = Math.min(items.length, maxItemsPerRow);
    // e.g. 10 items, max 4 gives 4 per row and (9/4)+1 = 3 rows; 3 items give 3 per row in one
    // row.
    rowCount = ((items.length - 1) / maxItemsPerRow + 1);
  }
  
  public abstract void prepareItemView(View view);
  
  public abstract int toChildIndex(int column, int row);
  
  public final void selectIndex(int index)
  {
    selectedIndex = index;
    View selected = getItemView(index);
    
    setViewSelected(selected, true);
  }
  
  public void setViewSelected(View view, boolean selected)
  {
    view.setPressed(selected);
  }
  
  public final View getItemView(int index)
  {
    // getRowIndex and getColumnInRow must invert toChildIndex, or a different slot is highlighted.
    return ((ViewGroup)getChildAt(getRowIndex(index))).getChildAt(getColumnInRow(index));
  }
  
  public abstract int getRowIndex(int index);
  
  public abstract int getColumnInRow(int index);
  
  public final void requestCancelSelection()
  {
    if (selectActionConsumer != null) {
      selectActionConsumer.cancelSelection();
    }
  }
  
  public final void confirmSelection()
  {
    if (selectActionConsumer != null)
    {
      // Nothing is delivered when no consumer is set or no item is selected.
      KeyData selectedItem = selectedIndex == -1 ? null : items[selectedIndex];
      if (selectedItem != null) {
        selectActionConsumer.selectPopupItem(selectedItem);
      }
    }
  }
  
  @Override
  public void reset()
  {
    removeAllViews();
    selectedIndex = -1;
    actionDef = null;
    items = null;
    // Dropping the consumer means confirm and cancel requests do nothing until a new one is
    // assigned.
    selectActionConsumer = null;
  }
  
  @Override
  public boolean cancelable()
  {
    // Cancellable only while nothing is selected and touch exploration is off.
    return (selectedIndex == -1) && (!accessibilityHelper.touchExplorationActive);
  }
  
  public interface SelectActionConsumer
  {
    void selectPopupItem(KeyData keyData);
    
    void cancelSelection();
  }
  
  @Override
  public void setSubViewsOnClickListener(View.OnClickListener listener)
  {
    accessibilityHelper.onClickListener = listener;
  }
}
