/*
 * A grid view that centers its fixed-width columns by turning the leftover width into left and
 * right padding. It caches the column width and horizontal spacing as they are set, because
 * onMeasure needs both to compute the content width, and the overridden getters return those
 * cached values.
 */
package com.google.android.apps.inputmethod.libs.theme.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public final class FixedSizeCenteringGridView extends GridView {
	
    /**
     * Last value passed to setColumnWidth; zero until that setter is called.
     */
    private int columnWidth;
    private int horizontalSpacing;

    public FixedSizeCenteringGridView(Context context) {
		super(context);
	}

    public FixedSizeCenteringGridView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedSizeCenteringGridView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final int getColumnWidth() {
        return this.columnWidth;
    }
    @Override
    public final int getHorizontalSpacing() {
        return this.horizontalSpacing;
    }
    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int numberOfColumns = getNumColumns();
        // Example: 3 columns of 100 with spacing 10 give 320; with a measured width of 401, free
        // is 81, pad 40 and offset 41, so an odd pixel goes to the right.
        final int totalColumnsWidth = (this.columnWidth * numberOfColumns)
                + (this.horizontalSpacing * (numberOfColumns - 1));
        final int free = getMeasuredWidth() - totalColumnsWidth;
        final int pad = free / 2;
        final int offset = free - pad;
        // Re-measures only when the padding actually changes, so the second pass finds matching
        // padding and does not measure again.
        if ((pad != getPaddingLeft()) || (offset != getPaddingRight())) {
            setPadding(pad, getPaddingTop(), offset, getPaddingBottom());
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
    @Override
    public final void setColumnWidth(final int columnWidth) {
        this.columnWidth = columnWidth;
        super.setColumnWidth(columnWidth);
    }
    @Override
    public final void setHorizontalSpacing(final int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        super.setHorizontalSpacing(horizontalSpacing);
    }
}
