/*
 * Lays out the access points that are not on the bar as keys in a grid built in code.
 * setAccessPoints rebuilds the keys, the id-to-view map and the list from scratch, marking each
 * key by whether its id is in enabledKeys at that moment. beginDrag and positionView hide and then
 * restore a key around a drag.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;

import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.AccessPointInfo;
import unnamed.AccessPointSoftKeyFactory;
import unnamed.BitmapUtils;

/**
 * The access points panel: the access points that do not fit on the bar, in a grid of
 * {@code columns} keys with their labels. A key can be dragged from here to the bar.
 */
public class AccessPointsPanel extends FrameLayout {
  public final AccessPointSoftKeyFactory softKeyFactory = new AccessPointSoftKeyFactory();
  public final List<AccessPointInfo> accessPointInfos = new ArrayList<>();
  public final Map<String, SoftKeyView> accessPointViews = new HashMap<>();
  /** The access points whose features are open. */
  public final Set<String> enabledKeys = new HashSet<>();
  public final ViewGroup container;

  public AccessPointsPanel(Context context) {
    this(context, null);
  }

  public AccessPointsPanel(Context context, AttributeSet attrs) {
    super(context, attrs);
    GridLayout grid = new GridLayout(context);
    // columns falls back to 4 and is raised to at least 1.
    grid.setColumnCount(Math.max(1, BitmapUtils.getInt(context, attrs, null, "columns", 4)));
    container = grid;
    addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
  }

  public void setAccessPoints(List<AccessPointInfo> accessPoints) {
    container.removeAllViews();
    accessPointViews.clear();
    accessPointInfos.clear();
    for (AccessPointInfo info : accessPoints) {
      SoftKeyView view = softKeyFactory.createView(container);
      // enabledKeys is only read here, so a change to it shows on the next rebuild.
      view.setSoftKeyDef(softKeyFactory.createDef(info, enabledKeys.contains(info.id), false));
      container.addView(view);
      // A repeated id gives two keys and two list entries, counted twice by getCount, but the map
      // keeps only the last view.
      accessPointViews.put(info.id, view);
      accessPointInfos.add(info);
    }
  }

  public int getCount() {
    return accessPointInfos.size();
  }

  public SoftKeyView findAccessPointView(String id) {
    return accessPointViews.get(id);
  }

  /** The key is being dragged: its place stays empty while its icon moves in the drag popup. */
  public void beginDrag(View view) {
    // INVISIBLE rather than GONE keeps the key's cell, so the grid does not reflow during the
    // drag.
    view.setVisibility(View.INVISIBLE);
  }

  /** Shows the key at its place in the grid again (after the layout pass that placed it). */
  public void positionView(final View view) {
    view.setTranslationX(0);
    view.setTranslationY(0);
    // The reveal runs later from the view's message queue, not within this call.
    view.post(new Runnable() {
      @Override
      public void run() {
        view.setVisibility(View.VISIBLE);
      }
    });
  }
}
