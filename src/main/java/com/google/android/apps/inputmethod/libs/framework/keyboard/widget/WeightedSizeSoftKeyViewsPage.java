/*
 * Lays out soft keys in up to rowCount rows, with SoftKeyRowPacker deciding how many keys fit in
 * each row given the page's measured width and columnCount. Because packing needs that width, the
 * estimates and setSoftKeyDefs return fallback values until the page has been measured, and the
 * two callback setters hold their runnables until onMeasure sees a new positive width. The
 * estimates pack one reused SoftKeyView rebound to each def, while setSoftKeyDefs packs a fresh
 * view per def and adds the packer's views to each row.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.apps.inputmethod.libs.framework.core.metadata.SoftKeyDef;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyView;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyViewListener;

import java.util.List;

import unnamed.AttributeReader;
import unnamed.SoftKeyRowPacker;

/**
 * This class represents a list of soft key view specified by
 * SoftKeyRowPacker to stay in one page.
 */
public class WeightedSizeSoftKeyViewsPage extends LinearLayout implements SoftKeyViewsPage {

  private int rowCount;
  private int columnCount;
  private int softKeyViewLayout;
  private SoftKeyViewListener softKeyViewListener;
  /**
   * Product of the ratios from setRatio, passed to each key as its text size ratio; it stays 0
   * until setRatio is called.
   */
  private float sizeRatio;
  /**
   * Runnables held until a measure pass with a positive new width; a later call before then
   * replaces the earlier one.
   */
  private Runnable pendingPageCountCallback;
  private Runnable pendingSoftKeyDefsCallback;

  public WeightedSizeSoftKeyViewsPage(Context context) {
    this(context, null);
  }

  public WeightedSizeSoftKeyViewsPage(Context context, AttributeSet attrs) {
    super(context, attrs);
    readAttributes(context, attrs);
  }

  private void readAttributes(Context context, AttributeSet attrs) {
    if (attrs == null) {
      softKeyViewLayout = 0;
    } else {
      softKeyViewLayout = attrs.getAttributeResourceValue(null, "softkeyview_layout", 0);
    }
    rowCount = AttributeReader.getInt(context, attrs, null, "row_count", 4);
    columnCount = AttributeReader.getInt(context, attrs, null, "column_count", 5);
    // Each row gets weight 1 against this sum, so a page with 2 of 4 rows still gives each row a
    // quarter of the space rather than half.
    setWeightSum(rowCount);
  }

  public WeightedSizeSoftKeyViewsPage(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    readAttributes(context, attrs);
  }

  @Override
  public int getMaxItemCountPerPage() {
    return rowCount * columnCount;
  }

  @Override
  public void setSoftKeyViewListener(SoftKeyViewListener softKeyViewListener) {
    this.softKeyViewListener = softKeyViewListener;
  }

  @Override
  public void setRatio(float widthRatio, float heightRatio) {
    sizeRatio = widthRatio * heightRatio;
  }

  @Override
  public void setPageCountCallback(Runnable runnable) {
    // A positive measured width means packing can run now.
    if (getMeasuredWidth() > 0) {
      runnable.run();
    } else {
      pendingPageCountCallback = runnable;
    }
  }

  @Override
  public void setSoftKeyDefsCallback(Runnable runnable) {
    if (getMeasuredWidth() > 0) {
      runnable.run();
    } else {
      pendingSoftKeyDefsCallback = runnable;
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // getWidth is the width from the last layout, so comparing it with the new measured width
    // detects the first measure and any width change.
    int oldWidth = getWidth();
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int newWidth = getMeasuredWidth();
    if (newWidth > 0 && newWidth != oldWidth) {
      // The page-count callback runs before the soft-key-defs callback, and each is cleared so it
      // runs only once.
      if (pendingPageCountCallback != null) {
        pendingPageCountCallback.run();
        pendingPageCountCallback = null;
      }
      if (pendingSoftKeyDefsCallback != null) {
        pendingSoftKeyDefsCallback.run();
        pendingSoftKeyDefsCallback = null;
        // Must re-measure if new soft-key definitions were given.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      }
    }
  }

  @Override
  public int estimateSoftKeyConsumedInPage(SoftKeyDef[] softKeyDefs, int startPos) {
    if (softKeyDefs == null || startPos < 0 || startPos >= softKeyDefs.length) {
      throw new IllegalArgumentException();
    }
    int pageWidth = getMeasuredWidth();
    if (pageWidth <= 0) {
      return 0;
    }
    // One view is created and rebound to each def so the packer can size keys without adding views
    // to the page.
    SoftKeyView softKeyView = createSoftKeyView(softKeyDefs[startPos]);
    int index = startPos;
    SoftKeyRowPacker packer = new SoftKeyRowPacker();
    // Packs at most rowCount rows; a def that fails tryAdd starts the next row, and defs left
    // after the last row belong to later pages.
    for (int i = 0; index < softKeyDefs.length && i < rowCount; ++i) {
      packer.startRow(pageWidth, columnCount);
      while (index < softKeyDefs.length) {
        softKeyView.bindSoftKeyDef(softKeyDefs[index]);
        if (packer.tryAdd(softKeyView)) {
          ++index;
        } else {
          break;
        }
      }
    }
    return index - startPos;
  }

  @Override
  public int estimatePageCount(SoftKeyDef[] softKeyDefs) {
    // Empty input or an unmeasured page still reports one page.
    if (softKeyDefs == null || softKeyDefs.length == 0) {
      return 1;
    }
    int pageWidth = getMeasuredWidth();
    if (pageWidth <= 0) {
      return 1;
    }
    SoftKeyView softKeyView = createSoftKeyView(softKeyDefs[0]);
    int index = 0;
    int numRows = 0;
    SoftKeyRowPacker packer = new SoftKeyRowPacker();
    while (index < softKeyDefs.length) {
      packer.startRow(pageWidth, columnCount);
      while (index < softKeyDefs.length) {
        softKeyView.bindSoftKeyDef(softKeyDefs[index]);
        if (packer.tryAdd(softKeyView)) {
          ++index;
        } else {
          break;
        }
      }
      ++numRows;
    }
    // Rows are counted across all defs, then divided by rows per page, rounding up; e.g. 9 rows
    // with rowCount 4 give 3 pages.
    return (int) Math.ceil((double) numRows / rowCount);
  }

  @Override
  public int setSoftKeyDefs(SoftKeyDef[] softKeyDefs, int offset) {
    if (softKeyDefs == null) {
      return 0;
    }
    int pageWidth = getMeasuredWidth();
    if (pageWidth <= 0) {
      // -1 tells the caller the page is not ready, as SoftKeyViewsPage documents.
      return -1;
    }
    removeAllViews();
    int softKeyIndex = offset;
    SoftKeyRowPacker packer = new SoftKeyRowPacker();
    for (int rowIndex = 0; rowIndex < rowCount && softKeyIndex < softKeyDefs.length; ++rowIndex) {
      LinearLayout rowView = new LinearLayout(getContext());
      rowView.setOrientation(LinearLayout.HORIZONTAL);
      addView(rowView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1));
      packer.startRow(pageWidth, columnCount);
      while (softKeyIndex < softKeyDefs.length) {
        // A view rejected by tryAdd is dropped, and the same def gets a new view at the start of
        // the next row.
        SoftKeyView softKeyView = createSoftKeyView(softKeyDefs[softKeyIndex]);
        if (packer.tryAdd(softKeyView)) {
          ++softKeyIndex;
        } else {
          break;
        }
      }
      // True when defs remain after this row; passed to the packer when it finishes the row.
      boolean truncateTail = softKeyIndex < softKeyDefs.length;
      fillRow(rowView, packer, truncateTail);
    }
    return softKeyIndex - offset;
  }

  @Override
  public boolean setSoftKeyDef(int position, SoftKeyDef softKeyDef) {
    // method not supported
    return false;
  }

  /**
   * Finishes the packed row, then adds the views the packer returns to the row in order.
   */
  private void fillRow(LinearLayout rowView, SoftKeyRowPacker packer, boolean truncateTail) {
    packer.finishRow(truncateTail);
    List<View> views = (List<View>) packer.getViews();
    for (View view : views) {
      rowView.addView(view);
    }
  }

  /**
   * Applies the listener and size ratio held at creation time; later setSoftKeyViewListener or
   * setRatio calls do not reach keys already built.
   */
  private SoftKeyView createSoftKeyView(SoftKeyDef softKeyDef) {
    SoftKeyView softKeyView;
    if (softKeyViewLayout != 0) {
      softKeyView = (SoftKeyView) View.inflate(getContext(), softKeyViewLayout, null);
    } else {
      softKeyView = new SoftKeyView(getContext());
    }
    softKeyView.setSoftKeyViewListener(softKeyViewListener);
    softKeyView.setTextSizeRatio(sizeRatio);
    softKeyView.setWillTrapMotionPointer(true);
    softKeyView.bindSoftKeyDef(softKeyDef);
    return softKeyView;
  }
}
