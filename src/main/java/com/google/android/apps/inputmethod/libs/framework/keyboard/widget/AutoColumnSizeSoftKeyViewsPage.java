/*
 * Lays out a run of soft key definitions as one page of vertical columns placed side by side, each
 * column holding up to rowCount keys, and reports how many keys that page takes. Packing is handed
 * to a SoftKeyRowPacker configured with the measured width and maxColumnCount, so every estimate
 * and build depends on the view having been measured. estimatePageCount and
 * estimateSoftKeyConsumedInPage run the same layoutKeys pass as setSoftKeyDefs but never attach
 * the columns they build. setSoftKeyDefs attaches the packer's columns as children. Callbacks
 * registered before a width is known are held and run from onMeasure.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.apps.inputmethod.libs.framework.core.metadata.SoftKeyDef;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyView;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyViewListener;

import java.util.Iterator;

import unnamed.AttributeReader;
import unnamed.SoftKeyRowPacker;

public class AutoColumnSizeSoftKeyViewsPage extends LinearLayout implements SoftKeyViewsPage {
    private SoftKeyViewListener softKeyViewListener;
    /**
     * Layout resource inflated for each key; 0 means plain SoftKeyView instances are constructed
     * instead.
     */
    private final int softKeyViewLayout;
    /**
     * Applied only to key views created after setRatio, so views already on screen keep the old
     * ratio until the defs are set again.
     */
    private float textSizeRatio = 1.0f;
    /**
     * Keys per vertical column, despite the name; it is also the weight sum of each column.
     */
    private final int rowCount;
    private final int maxColumnCount;
    /**
     * Pending callbacks kept until onMeasure sees a new positive width; each is run once and then
     * cleared.
     */
    private Runnable pageCountCallback;
    private Runnable softKeyDefsCallback;

    public AutoColumnSizeSoftKeyViewsPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The one-argument constructor passes null attributes, which leaves the layout resource at
        // 0.
        if (attrs == null) {
            this.softKeyViewLayout = 0;
        } else {
            this.softKeyViewLayout =
                    attrs.getAttributeResourceValue(null, "softkeyview_layout", 0);
        }
        // The fallbacks of 4 rows and 5 columns make getMaxItemCountPerPage return 20.
        this.rowCount = AttributeReader.readInt(context, attrs, null, "row_count", 4);
        this.maxColumnCount = AttributeReader.readInt(context, attrs, null, "max_column_count", 5);
    }

    /**
     * Reads the same attributes as the two-argument constructor; a change to one must be mirrored
     * in the other.
     */
    public AutoColumnSizeSoftKeyViewsPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs == null) {
            this.softKeyViewLayout = 0;
        } else {
            this.softKeyViewLayout =
                    attrs.getAttributeResourceValue(null, "softkeyview_layout", 0);
        }
        this.rowCount = AttributeReader.readInt(context, attrs, null, "row_count", 4);
        this.maxColumnCount = AttributeReader.readInt(context, attrs, null, "max_column_count", 5);
    }

    public AutoColumnSizeSoftKeyViewsPage(Context context) {
        this(context, null);
    }

    public int getMaxItemCountPerPage() {
        // Product of the two attribute values, for example 4 × 5 = 20 with the fallbacks; the
        // number actually placed is whatever layoutKeys manages to pack.
        return this.rowCount * this.maxColumnCount;
    }

    public void setSoftKeyViewListener(SoftKeyViewListener listener) {
        this.softKeyViewListener = listener;
    }

    public void setRatio(float heightRatio, float widthRatio) {
        // Both ratios are folded into one text scale, for example 0.8 × 1.25 gives 1.0.
        this.textSizeRatio = heightRatio * widthRatio;
    }

    /**
     * Simulates one page at a time from the current start and advances by the keys that page
     * consumed; null or empty input gives 0 pages.
     */
    public int estimatePageCount(SoftKeyDef[] softKeyDefs) {
        int pageCount = 0;
        if (!(softKeyDefs == null || softKeyDefs.length == 0)) {
            int startIndex = 0;
            while (startIndex != softKeyDefs.length) {
                // Each pass counts one page; with 45 keys and 20 packed per page the passes
                // consume 20, 20 and 5, giving 3.
                startIndex += layoutKeys(softKeyDefs, startIndex, new SoftKeyRowPacker(), false);
                pageCount++;
            }
        }
        return pageCount;
    }

    public int estimateSoftKeyConsumedInPage(SoftKeyDef[] softKeyDefs, int startIndex) {
        // Rejects an out-of-range start, whereas setSoftKeyDefs only guards against null.
        if (softKeyDefs == null || startIndex < 0 || startIndex >= softKeyDefs.length) {
            throw new IllegalArgumentException();
        }
        return layoutKeys(softKeyDefs, startIndex, new SoftKeyRowPacker(), false);
    }

    /**
     * Returns the number of keys placed, so a caller can pass startIndex plus the result as the
     * start of the next page.
     */
    public int setSoftKeyDefs(SoftKeyDef[] softKeyDefs, int startIndex) {
        if (softKeyDefs == null) {
            return 0;
        }
        // Old columns are dropped before a fresh packer builds this page with build set to true.
        removeAllViews();
        SoftKeyRowPacker softKeyRowPacker = new SoftKeyRowPacker();
        int consumedSoftKeys = layoutKeys(softKeyDefs, startIndex, softKeyRowPacker, true);
        Iterator it = softKeyRowPacker.getRows().iterator();
        while (it.hasNext()) {
            // The packer's rows are the vertical columns built in layoutKeys, added left to right
            // in packing order.
            addView((View) it.next());
        }
        return consumedSoftKeys;
    }

    // Builds vertical columns of up to rowCount keys and hands them to the packer until it
    // reports that no more columns fit; returns the number of keys consumed.
    private int layoutKeys(SoftKeyDef[] softKeyDefs, int startIndex,
            SoftKeyRowPacker softKeyRowPacker, boolean build) {
        int index = startIndex;
        boolean layoutComplete = true;
        // The packer is reconfigured on every call with the current measured width, so results
        // change after a resize.
        softKeyRowPacker.configure(getMeasuredWidth(), this.maxColumnCount);
        boolean successful = true;
        while (index < softKeyDefs.length) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            // Each key has weight 1 against a sum of rowCount, so a short column of 3 keys with
            // rowCount 4 leaves a quarter of its height empty instead of stretching.
            row.setWeightSum((float) this.rowCount);
            int columnIndex = 0;
            // columnIndex counts keys placed in the current vertical column.
            while (columnIndex < this.rowCount && index < softKeyDefs.length) {
                SoftKeyView softKeyView;
                if (this.softKeyViewLayout != 0) {
                    softKeyView = (SoftKeyView) View.inflate(getContext(), this.softKeyViewLayout, null);
                } else {
                    softKeyView = new SoftKeyView(getContext());
                }
                softKeyView.setSoftKeyViewListener(this.softKeyViewListener);
                softKeyView.setTextSizeRatio(this.textSizeRatio);
                // Every key is bound to the next definition and index advances whether or not its
                // column is later accepted.
                softKeyView.setWillTrapMotionPointer(true);
                softKeyView.bindSoftKeyDef(softKeyDefs[index]);
                index++;
                row.addView(softKeyView,
                        new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
                columnIndex++;
            }
            // When the packer refuses a column, its keys are handed back by subtracting the child
            // count; with start 0, two columns of 4 accepted and a third of 4 refused, index goes
            // from 12 back to 8 and 8 is returned.
            successful = softKeyRowPacker.tryAdd(row);
            if (!successful) {
                index -= row.getChildCount();
                break;
            }
        }
        // Only a real build marks the packer: layoutComplete becomes false when every column
        // fitted and the keys ran out, and stays true when a column was refused.
        if (build) {
            if (successful) {
                layoutComplete = false;
            }
            softKeyRowPacker.setLayoutComplete(layoutComplete);
        }
        return index - startIndex;
    }

    /**
     * Replacing a single key is not supported, so this always reports that nothing was changed.
     */
    public boolean setSoftKeyDef(int offset, SoftKeyDef softKeyDef) {
        return false;
    }

    public void setPageCountCallback(Runnable callback) {
        // Runs the callback at once if a width already exists; otherwise it is stored, and a
        // second call before measuring replaces the stored one.
        if (getMeasuredWidth() > 0) {
            callback.run();
        } else {
            this.pageCountCallback = callback;
        }
    }

    public void setSoftKeyDefsCallback(Runnable callback) {
        if (getMeasuredWidth() > 0) {
            callback.run();
        } else {
            this.softKeyDefsCallback = callback;
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width from the previous layout is read before super.onMeasure so that a change can
        // be detected.
        int oldWidth = getWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int newWidth = getMeasuredWidth();
        // Callbacks fire only on a positive width that differs from the last one; the page-count
        // callback runs before the defs callback.
        if (newWidth > 0 && newWidth != oldWidth) {
            if (this.pageCountCallback != null) {
                this.pageCountCallback.run();
                this.pageCountCallback = null;
            }
            if (this.softKeyDefsCallback != null) {
                this.softKeyDefsCallback.run();
                this.softKeyDefsCallback = null;
                // The defs callback may add children, so the view is measured again to include
                // them.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }
}
