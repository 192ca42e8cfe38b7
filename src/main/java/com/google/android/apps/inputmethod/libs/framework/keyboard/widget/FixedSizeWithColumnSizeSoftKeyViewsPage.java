/*
 * Lays out soft keys as a row of vertical columns, filling each column top to bottom with up to
 * rowCount keys in input order. A column's width weight is the largest span among its keys, and
 * columns are added until their spans reach maxColumnCount. estimatePageCount,
 * estimateSoftKeyConsumedInPage and setSoftKeyDefs all walk the defs with this same column rule.
 * Nothing here depends on measurement, so both callback setters run their runnables at once.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.apps.inputmethod.libs.framework.core.metadata.SoftKeyDef;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyView;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyViewListener;

import unnamed.AttributeReader;

public class FixedSizeWithColumnSizeSoftKeyViewsPage extends LinearLayout implements
    SoftKeyViewsPage {

  /**
   * Layout resource inflated for each key; 0 means keys are built with the SoftKeyView constructor
   * instead.
   */
  private final int softKeyViewLayout;
  private final int rowCount;
  private final int maxColumnCount;

  private SoftKeyViewListener softKeyViewListener;
  /**
   * Product of the width and height ratios from setRatio, applied as each key's text size ratio;
   * 1.0 until setRatio is called.
   */
  private float sizeRatio = 1.0f;

  public FixedSizeWithColumnSizeSoftKeyViewsPage(Context context) {
    this(context, null);
  }

  public FixedSizeWithColumnSizeSoftKeyViewsPage(Context context, AttributeSet attrSet) {
    super(context, attrSet);

    // Without an attribute set there is no layout resource to read, so keys fall back to plain
    // SoftKeyView instances; row and column counts come from AttributeReader with defaults 4 and
    // 5.
    if (attrSet == null) {
      softKeyViewLayout = 0;
      rowCount = AttributeReader.getInt(context, attrSet, null, "row_count", 4);
      maxColumnCount = AttributeReader.getInt(context, attrSet, null, "max_column_count", 5);
    } else {
      softKeyViewLayout = attrSet.getAttributeResourceValue(null, "softkeyview_layout", 0);
      rowCount = AttributeReader.getInt(context, attrSet, null, "row_count", 4);
      maxColumnCount = AttributeReader.getInt(context, attrSet, null, "max_column_count", 5);
    }
  }

  public FixedSizeWithColumnSizeSoftKeyViewsPage(Context context, AttributeSet attrSet,
      int defStyle) {
    super(context, attrSet, defStyle);

    // Same attribute handling as the two-argument constructor.
    if (attrSet == null) {
      softKeyViewLayout = 0;
      rowCount = AttributeReader.getInt(context, attrSet, null, "row_count", 4);
      maxColumnCount = AttributeReader.getInt(context, attrSet, null, "max_column_count", 5);
    } else {
      softKeyViewLayout = attrSet.getAttributeResourceValue(null, "softkeyview_layout", 0);
      rowCount = AttributeReader.getInt(context, attrSet, null, "row_count", 4);
      maxColumnCount = AttributeReader.getInt(context, attrSet, null, "max_column_count", 5);
    }
  }

  @Override
  public boolean setSoftKeyDef(int position, SoftKeyDef softKeyDef) {
    // method not supported
    return false;
  }

  @Override
  public int getMaxItemCountPerPage() {
    // Counts one key per row per unit of column span, e.g. 4 * 5 = 20 with the defaults; wider
    // spans leave room for fewer keys.
    return rowCount * maxColumnCount;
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
  public int estimatePageCount(SoftKeyDef[] softkeyDefs) {
    if (softkeyDefs == null || softkeyDefs.length == 0) {
      return 0;
    }

    // Starts at 1 because the first column always opens a page; each column that would overflow
    // the current page opens another.
    int pageNum = 1;

    float consumedSpan = 0;
    int i = 0;
    while (i < softkeyDefs.length) {
      // evaluate each column span
      int rowCounter = 0;
      float columnSpan = 0;
      // Takes the next rowCount defs as one column; its span is the largest span among them, since
      // the column must be wide enough for its widest key.
      while (i < softkeyDefs.length && rowCounter < rowCount) {
        if (columnSpan < softkeyDefs[i].span) {
          columnSpan = softkeyDefs[i].span;
        }
        i++;
        rowCounter++;
      }

      // Example with rowCount 4 and maxColumnCount 5: ten defs of span 2 form columns of 4, 4 and
      // 2 keys, each of span 2; consumed goes 2, 4, then 6 > 5 opens a second page starting at 2,
      // so the result is 2.
      if (consumedSpan + columnSpan > maxColumnCount) {
        consumedSpan = columnSpan;
        // note that we may have column span exceeds max value in which case, we
        // need one page one column
        pageNum++;
      } else {
        consumedSpan += columnSpan;
      }
    }

    return pageNum;
  }

  @Override
  public void setPageCountCallback(Runnable runnable) {
    // no measurement is needed, so the callback runs right away
    runnable.run();
  }

  @Override
  public void setSoftKeyDefsCallback(Runnable runnable) {
    // no measurement is needed, so the callback runs right away
    runnable.run();
  }

  @Override
  public int estimateSoftKeyConsumedInPage(SoftKeyDef[] softkeyDefs, int startPos) {
    // startPos must index an existing def; unlike the other methods, this one throws on null
    // rather than returning a default.
    if (softkeyDefs == null || startPos < 0 || startPos >= softkeyDefs.length) {
      throw new IllegalArgumentException();
    }

    float columnSpan;
    float consumedSpan = 0;
    int i = startPos;
    while (i < softkeyDefs.length) {
      // evaluate each column span
      columnSpan = 0;
      int rowCounter = 0;
      int j;
      for (j = i; j < softkeyDefs.length && rowCounter < rowCount; j++, rowCounter++) {
        if (columnSpan < softkeyDefs[j].span) {
          columnSpan = softkeyDefs[j].span;
        }
      }

      // A column that would overflow is left for the next page, so only keys before it count; a
      // column that fills the page exactly is included and ends it. Example: column spans 2, 2, 1
      // with maxColumnCount 5 fill it exactly, so all three columns' keys count.
      if (consumedSpan + columnSpan > maxColumnCount) {
        return i - startPos;
      } else if (consumedSpan + columnSpan == maxColumnCount) {
        return j - startPos;
      } else {
        consumedSpan += columnSpan;
      }
      i = j;
    }
    // All remaining defs fit with span to spare.
    return softkeyDefs.length - startPos;
  }

  @Override
  public int setSoftKeyDefs(SoftKeyDef[] softKeyDefs, int startPos) {
    if (softKeyDefs == null) {
      return 0;
    }

    // clean this layout up first, then set up new softkeys
    removeAllViews();

    // Width weights of the columns that fit, in order; columnCounter is how many are used.
    float[] columnWeight = new float[maxColumnCount];
    int columnCounter = 0;
    float consumedSpan = 0;
    // Set when columns stop because the page is full, either exactly or because the next column
    // would overflow; it stays false only when the defs run out first.
    boolean lastColumnHasEnoughSpan = false;
    int i = startPos;
    while (i < softKeyDefs.length) {
      // evaluate each column span
      float columnSpan = 0;
      int rowCounter = 0;
      for (; i < softKeyDefs.length && rowCounter < rowCount; i++, rowCounter++) {
        if (columnSpan < softKeyDefs[i].span) {
          columnSpan = softKeyDefs[i].span;
        }
      }

      // Here i has already moved past the rejected column, but i is reset below and the return
      // value comes from dataCounter, so those keys are not counted as consumed.
      if (consumedSpan + columnSpan > maxColumnCount) {
        lastColumnHasEnoughSpan = true;
        break;
      } else {
        consumedSpan += columnSpan;
        columnWeight[columnCounter++] = columnSpan;
        if (consumedSpan == maxColumnCount) {
          lastColumnHasEnoughSpan = true;
          break;
        }
      }
    }

    for (i = 0; i < columnCounter; i++) {
      LinearLayout ll = new LinearLayout(getContext());
      ll.setOrientation(LinearLayout.VERTICAL);
      addView(ll, new LinearLayout.LayoutParams(0,
          LinearLayout.LayoutParams.FILL_PARENT, columnWeight[i]));
    }
    // Handles case when the last column does not contain required span of softkeys.
    if (!lastColumnHasEnoughSpan) {
      // The placeholder takes the unused weight, e.g. 2 when the columns use 3 of 5, so a partial
      // page keeps columns the same width as a full page.
      View placeholderView = new View(getContext());
      addView(placeholderView, new LinearLayout.LayoutParams(0,
          LinearLayout.LayoutParams.FILL_PARENT, maxColumnCount - consumedSpan));
    }
    // From here on the flag means whether the last filled column got all rowCount keys.
    lastColumnHasEnoughSpan = true;
    LinearLayout partialColumn = null;
    int partialColumnRowCount = 0;

    // traverse SoftKeyDefs and set each of them to correct softkey view
    int dataCounter = startPos;
    int dataSize = softKeyDefs.length;
    // This count can include the placeholder View, but it is only added when every remaining def
    // was given a column, so dataCounter reaches dataSize before this loop reaches it and the cast
    // below never sees it.
    int columnCount = getChildCount();
    for (i = 0; i < columnCount && dataCounter < dataSize; i++) {
      LinearLayout ll = (LinearLayout) getChildAt(i);

      int rowCounter;
      for (rowCounter = 0; dataCounter < dataSize && rowCounter < rowCount; rowCounter++) {
        SoftKeyView softKeyView;
        if (softKeyViewLayout != 0) {
          softKeyView = (SoftKeyView) View.inflate(getContext(), softKeyViewLayout, null);
        } else {
          softKeyView = new SoftKeyView(getContext());
        }

        softKeyView.setSoftKeyViewListener(softKeyViewListener);
        softKeyView.setTextSizeRatio(sizeRatio);
        softKeyView.setWillTrapMotionPointer(true);
        softKeyView.bindSoftKeyDef(softKeyDefs[dataCounter]);

        // Each key has weight 1 in its column, so the keys share the column height equally.
        ll.addView(softKeyView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
            0, 1.0f));

        dataCounter++;
      }
      // Only the last column filled can be short, since a column ends early only when the defs run
      // out.
      if (rowCounter != rowCount) {
        lastColumnHasEnoughSpan = false;
        partialColumn = ll;
        partialColumnRowCount = rowCounter;
      }
    }
    // in case a column does not have enough softkeys, we add a placeholder view
    if (!lastColumnHasEnoughSpan) {
      View placeholderView = new View(getContext());
      // Weight rowCount minus the keys placed keeps key heights equal to those in full columns;
      // e.g. 2 keys with rowCount 4 get a placeholder of weight 2.
      partialColumn.addView(placeholderView, new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.FILL_PARENT, 0, rowCount - partialColumnRowCount));
    }
    // Counts only keys placed into views, so a caller can pass startPos plus this value for the
    // next page.
    return dataCounter - startPos;
  }
}
