/*
 * Arranges children in a grid of columnCount × rowCount equal cells, filled row by row in child
 * order, with each child centred in its cell. Both counts start at 0, and nothing is measured or
 * placed until both are set; each setter requests a new layout. Children beyond the cell count are
 * still measured but never positioned.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FixedGridLayout extends ViewGroup {
    private int columnCount;
    private int rowCount;

    public FixedGridLayout(Context context) {
        super(context);
    }

    public FixedGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        requestLayout();
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
        requestLayout();
    }

    public int getColumnCount() {
        return this.columnCount;
    }

    public int getRowCount() {
        return this.rowCount;
    }

    public int getCellCount() {
        return this.columnCount * this.rowCount;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        int childCount = getChildCount();
        if (childCount != 0 && this.columnCount != 0 && this.rowCount != 0) {
            // Integer division: a width of 1000 over 3 columns gives 333-pixel cells, leaving 1
            // pixel unused.
            int cellWidth = getMeasuredWidth() / this.columnCount;
            int cellHeight = getMeasuredHeight() / this.rowCount;
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                LayoutParams layoutParams = child.getLayoutParams();
                child.measure(makeChildMeasureSpec(cellWidth, layoutParams.width),
                        makeChildMeasureSpec(cellHeight, layoutParams.height));
            }
        }
    }

    // A positive size is used exactly, wrap_content is bounded by the cell, anything else fills it.
    private int makeChildMeasureSpec(int size, int layoutParamsDim) {
        if (layoutParamsDim > 0) {
            return MeasureSpec.makeMeasureSpec(layoutParamsDim, MeasureSpec.EXACTLY);
        }
        if (layoutParamsDim == -2) {
            return MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
        }
        // Also covers match_parent and a size of 0, both of which fill the cell exactly.
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = getChildCount();
        if (childCount != 0 && this.columnCount != 0 && this.rowCount != 0) {
            int offsetX;
            int offsetY = 0;
            int cellWidth = getMeasuredWidth() / this.columnCount;
            int cellHeight = getMeasuredHeight() / this.rowCount;
            int childNumber = 0;
            // Rows are walked top to bottom; the inner loop stops early once the children run out.
            for (int i = 0; i < this.rowCount; i++) {
                offsetX = 0;
                int j = 0;
                while (j < this.columnCount && childNumber < childCount) {
                    View child = getChildAt(childNumber);
                    int childWidth = child.getMeasuredWidth();
                    int childHeight = child.getMeasuredHeight();
                    // Centres within the cell: a 300-pixel child in a 333-pixel cell gets (333 -
                    // 300) / 2 = 16; a child wider than its cell gets a negative offset and
                    // overflows equally on both sides.
                    int childLeft = ((cellWidth - childWidth) / 2) + offsetX;
                    int childTop = ((cellHeight - childHeight) / 2) + offsetY;
                    child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
                    offsetX += cellWidth;
                    j++;
                    childNumber++;
                }
                offsetY += cellHeight;
            }
        }
    }
}
