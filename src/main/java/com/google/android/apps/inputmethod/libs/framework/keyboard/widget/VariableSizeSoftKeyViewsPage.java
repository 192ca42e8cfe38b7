/*
 * A page that lays out soft keys of varying width in a fixed number of equal-height rows. Rows are
 * filled left to right with a row layout helper until the rows run out. Page count estimates
 * assume full rows of maxColumnCount keys. Both callbacks run synchronously.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.apps.inputmethod.libs.framework.core.metadata.SoftKeyDef;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyView;

import unnamed.AttributeReader;
import unnamed.RowLayoutHelper;

/**
 * SoftKeyViewsPage whose contained SoftKeys have variable size.
 */
public class VariableSizeSoftKeyViewsPage extends LinearLayout implements SoftKeyViewsPage {
  /**
   * Number of rows and the column capacity per row, read from layout attributes or defaulted to 4
   * and 5.
   */
  private final int rowCount;
  private final int maxColumnCount;
  private final int softKeyViewLayoutResId;
  private View.OnTouchListener softKeyTouchListener;

  public VariableSizeSoftKeyViewsPage(Context context) {
    this(context, null);
  }

  public VariableSizeSoftKeyViewsPage(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Without attributes there is no layout resource, so setSoftKeyDefs constructs plain
    // SoftKeyView instances.
    if (attrs == null) {
      softKeyViewLayoutResId = 0;
    } else {
      softKeyViewLayoutResId =
          attrs.getAttributeResourceValue(null, "softkeyview_layout", 0);
    }
    rowCount = AttributeReader.readInt(context, attrs, null, "row_count", 4);
    maxColumnCount =
        AttributeReader.readInt(context, attrs, null, "max_column_count", 5);
  }

  public VariableSizeSoftKeyViewsPage(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    if (attrs == null) {
      softKeyViewLayoutResId = 0;
    } else {
      softKeyViewLayoutResId =
          attrs.getAttributeResourceValue(null, "softkeyview_layout", 0);
    }
    rowCount = AttributeReader.readInt(context, attrs, null, "row_count", 4);
    maxColumnCount =
        AttributeReader.readInt(context, attrs, null, "max_column_count", 5);
  }

  @Override
  /** {@inheritDoc} */
  public int estimatePageCount(SoftKeyDef[] softKeyDefs) {
    if (softKeyDefs == null || softKeyDefs.length == 0) {
      return 0;
    }
    // Ceiling division, e.g. 4 rows by 5 columns holds 20 keys, so 41 keys give (41 + 19) / 20 = 3
    // pages.
    int numSoftKeysPerPage = rowCount * maxColumnCount;
    return (softKeyDefs.length + numSoftKeysPerPage - 1) / numSoftKeysPerPage;
  }

  @Override
  /**
   * Returns the maximum number of individual SoftKeys that fit into one page.
   */
  public int getMaxItemCountPerPage() {
    return rowCount * maxColumnCount;
  }

  @Override
  /** {@inheritDoc} */
  public void setPageCountCallback(Runnable runnable) {
    // Estimates do not depend on layout, so the callback runs immediately on the calling thread.
    runnable.run();
  }

  @Override
  /** {@inheritDoc} */
  public int setSoftKeyDefs(SoftKeyDef[] softKeyDefs, int startIndex) {
    if (softKeyDefs == null) {
      return 0;
    }
    removeAllViews();
    setOrientation(LinearLayout.VERTICAL);
    // Adjuster determine if a SoftKey view will fit into specified bounds.
    RowLayoutHelper adjuster = new RowLayoutHelper();
    // Requires the page to be attached to a ViewGroup parent, whose width bounds each row.
    adjuster.setup(((ViewGroup) getParent()).getWidth(), maxColumnCount);
    // Build the rows for positioning the SoftKeys.
    for (int i = 0; i < rowCount; i++) {
      LinearLayout rowLayout = new LinearLayout(getContext());
      rowLayout.setOrientation(LinearLayout.HORIZONTAL);
      // Give every row an equal share of the page height.
      LinearLayout.LayoutParams layoutParams =
          new LinearLayout.LayoutParams(
              LayoutParams.FILL_PARENT, 0, 1F / rowCount);
      addView(rowLayout, layoutParams);
    }

    // Keys are placed from startIndex onward; the return value is how many keys this page took, so
    // the caller can start the next page there.
    int row = 0;
    LinearLayout rowLayout = (LinearLayout) getChildAt(row);
    int i = startIndex;
    while (i < softKeyDefs.length) {
      SoftKeyView view;
      if (softKeyViewLayoutResId != 0) {
        view = (SoftKeyView) View.inflate(
            getContext(), softKeyViewLayoutResId, null);
      } else {
        view = new SoftKeyView(getContext());
      }
      view.setOnTouchListener(softKeyTouchListener);
      view.setWillTrapMotionPointer(true);
      view.setSoftKeyDef(softKeyDefs[i]);

      // A key that does not fit closes the current row as a full row and opens the next one.
      if (!adjuster.addIfFits(view)) {
        // Current row does NOT contain enough space for the soft key.
        // Start a new row.
        adjuster.finishRow(true);
        adjuster.startNewRow();
        row++;
        // Once no rows remain, the key at i is left for the next page and is not added here.
        if (row >= rowCount) {
          // This page is full.
          return i - startIndex;
        }
        // The second addIfFits result is not checked, so the key is added to the new row either
        // way.
        rowLayout = (LinearLayout) getChildAt(row);
        // Place the soft key in the new row.
        adjuster.addIfFits(view);
      }
      LinearLayout.LayoutParams layoutParams =
          new LinearLayout.LayoutParams(
              LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
      rowLayout.addView(view, layoutParams);
      i++;
    }
    // A last, partly filled row is closed as not full.
    if (adjuster.getViews().size() > 0) {
      adjuster.finishRow(false);
    }
    return i - startIndex;
  }

  @Override
  public int estimateSoftKeyConsumedInPage(SoftKeyDef[] softKeyDefs, int startIndex) {
    throw new UnsupportedOperationException();
  }

  @Override
  /** {@inheritDoc} */
  public void setSoftKeyDefsCallback(Runnable runnable) {
    // Runs immediately, as setPageCountCallback does.
    runnable.run();
  }

  @Override
  /** {@inheritDoc} */
  public void setSoftKeyViewOnTouchListener(OnTouchListener listener) {
    softKeyTouchListener = listener;
  }

}
