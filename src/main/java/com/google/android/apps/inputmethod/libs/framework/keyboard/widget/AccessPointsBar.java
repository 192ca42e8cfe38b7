/*
 * Builds the bar's keys from a list of access points and sizes them. getPanelStartIndex rebuilds
 * the key views, the id-to-view and id-to-info maps, and the counts from scratch, and onMeasure
 * splits the bar's width into maxItemCount equal slots for those keys. The listener must be set
 * before a rebuild, as only keys created then receive it. The remaining setters only store the
 * one-tap access point and the panel flags for other code to read.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.apps.inputmethod.libs.framework.keyboard.ISoftKeyViewsHolder;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyView;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyViewListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AccessPointInfo;
import unnamed.AccessPointSoftKeyFactory;
import unnamed.BitmapUtils;
import unnamed.KeyedViews;

/**
 * The access points bar: a row of up to {@code max_items} access point keys, each a slot of
 * {@link #itemWidth}; those that do not fit go to the panel. It stands in for the view named by
 * {@code bar_host} while it is shown.
 */
public class AccessPointsBar extends LinearLayout implements ISoftKeyViewsHolder {
  public final AccessPointSoftKeyFactory softKeyFactory = new AccessPointSoftKeyFactory();
  public final KeyedViews keyedViews = new KeyedViews();
  public final Map<String, AccessPointInfo> accessPointInfos = new HashMap<>();
  /** The id of the "more" access point, which opens the panel. */
  public final String moreKeyId = "more";
  public final int barHostId;
  public final int maxItemCount;
  /** The access points on the bar, and its key views (the same number). */
  public int itemCount;
  public int childCount;
  public int itemWidth;
  public final Rect bounds = new Rect();
  public final Rect childBounds = new Rect();
  /** Whether the panel holds more access points; and whether it is open. */
  public boolean expanded;
  public boolean moreKeyOpen;
  /** The access point one tap opens, when one-tap search is on. */
  public AccessPointInfo currentAccessPoint;
  /** The keyboard view's listener, given to each key so that a touch finds it. */
  private SoftKeyViewListener listener;

  public AccessPointsBar(Context context) {
    this(context, null);
  }

  public AccessPointsBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    barHostId = BitmapUtils.getResourceId(context, attrs, null, "bar_host", 0);
    // max_items falls back to 4 and is raised to at least 1, which also keeps the slot width in
    // onMeasure from dividing by zero.
    maxItemCount = Math.max(1, BitmapUtils.getInt(context, attrs, null, "max_items", 4));
  }

  /** Each key takes one slot, as wide as the bar allows; keys put on it earlier get theirs. */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // A 1080-pixel bar with 4 slots gives 270 each; integer division leaves up to maxItemCount - 1
    // pixels unused, as 1083 still gives 270.
    itemWidth = MeasureSpec.getSize(widthMeasureSpec) / maxItemCount;
    for (int i = 0; i < getChildCount(); i++) {
      // Widths go into the layout params before super.onMeasure measures the children with them.
      getChildAt(i).getLayoutParams().width = itemWidth;
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  /**
   * Puts the first access points that fit on the bar and returns the index of the first one left
   * for the panel.
   */
  public int getPanelStartIndex(List<AccessPointInfo> accessPoints) {
    removeAllViews();
    keyedViews.clear();
    accessPointInfos.clear();
    // Six access points with room for 4 make four keys and return 4; two make two keys and return
    // 2, leaving the panel nothing.
    itemCount = Math.min(maxItemCount, accessPoints.size());
    for (int i = 0; i < itemCount; i++) {
      AccessPointInfo info = accessPoints.get(i);
      SoftKeyView view = softKeyFactory.createView(this);
      view.setInteractionListener(listener);
      view.setSoftKeyDef(softKeyFactory.createDef(info, false, true));
      // A repeated id adds a second key, but the maps keep only its last view and info.
      keyedViews.put(info.id, view);
      accessPointInfos.put(info.id, info);
      // itemWidth comes from the last measure and is 0 before the first one; the next onMeasure
      // sets the real width.
      addView(view, new LayoutParams(itemWidth, LayoutParams.MATCH_PARENT));
    }
    childCount = itemCount;
    return itemCount;
  }

  @Override
  public void setSoftKeyViewListener(SoftKeyViewListener listener) {
    this.listener = listener;
  }

  @Override
  public void setRatio(float widthRatio, float heightRatio) {}

  public void setAccessPoints(AccessPointInfo oneTapAccessPoint) {
    currentAccessPoint = oneTapAccessPoint;
  }

  public void setCurrentAccessPoint(AccessPointInfo oneTapAccessPoint) {
    currentAccessPoint = oneTapAccessPoint;
  }

  public void setExpanded(boolean expanded) {
    this.expanded = expanded;
  }

  public void updateMoreKey(boolean open) {
    moreKeyOpen = open;
  }

  public int indexOf(View view) {
    // Returns -1 when the view is not one of the bar's keys.
    return indexOfChild(view);
  }

  /** The key view in the slot, counted from the start (right in right-to-left layouts). */
  public View getAccessPointView(int index) {
    return getChildAt(index);
  }
}
