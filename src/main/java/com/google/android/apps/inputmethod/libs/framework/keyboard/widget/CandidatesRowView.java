/*
 * A single horizontal row of candidate views that asks its own SoftKeyRowPacker whether each new
 * view fits within the width and per-row limit. Views come from a shared CandidateViewPool and go
 * back to it: addCandidate recycles a view the packer refuses, and clearViews recycles every
 * child. configure passes width, limit and spacing to the packer; the page calls it right after
 * creating each row. updateView alone decides trailing-space trimming, which happens only when the
 * caller asks for it and spacing is 0. Candidates are read back through each view's press action.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.apps.inputmethod.libs.framework.core.metadata.ActionDef;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyView;

import java.util.List;

import unnamed.ActionEvent;
import com.google.android.apps.inputmethod.libs.framework.core.Candidate;
import unnamed.CandidateViewPool;
import unnamed.ComponentUtils;
import unnamed.SoftKeyRowPacker;

public class CandidatesRowView extends LinearLayout {
    /**
     * Tracks what this row has accepted; its row list is read when the row overflows.
     */
    private final SoftKeyRowPacker layoutHelper = new SoftKeyRowPacker();
    private final int maxCandidatesPerRow;
    private final CandidateViewPool viewPool;
    /**
     * Stays 0 until configure; findCandidateView returns null while it is 0.
     */
    private int width;
    private int spacing;
    /**
     * The row's position in its page.
     */
    private final int index;

    /**
     * maxCandidatesPerRow is mutable and read at createRow time, so rows already built keep the
     * limit they were created with.
     */
    public static final class RowBuilder {
        private final Context context;
        private final CandidateViewPool viewPool;
        private final int minRowHeight;
        private final int backgroundResId;
        private int maxCandidatesPerRow;

        public RowBuilder(Context context, CandidateViewPool viewPool, int backgroundResId,
                int maxCandidatesPerRow, int minRowHeight) {
            this.context = context;
            this.viewPool = viewPool;
            this.backgroundResId = backgroundResId;
            this.maxCandidatesPerRow = maxCandidatesPerRow;
            this.minRowHeight = minRowHeight;
        }

        public RowBuilder setMaxCandidatesPerRow(int maxCandidatesPerRow) {
            this.maxCandidatesPerRow = maxCandidatesPerRow;
            return this;
        }

        CandidatesRowView createRow(int index) {
            return new CandidatesRowView(this.context, this.viewPool, this.backgroundResId,
                    this.maxCandidatesPerRow, index, this.minRowHeight);
        }
    }

    CandidatesRowView(Context context, CandidateViewPool viewPool, int backgroundStyle,
            int maxCandidatesPerRow, int index, int minRowHeight) {
        super(context);
        setOrientation(HORIZONTAL);
        this.viewPool = viewPool;
        setBackgroundResource(ComponentUtils.resolveBackground(context, backgroundStyle));
        this.maxCandidatesPerRow = maxCandidatesPerRow;
        this.index = index;
        // Zero until configure sets it, which allows trimming in updateView.
        this.spacing = 0;
        setMinimumHeight(minRowHeight);
    }

    /**
     * Returns the added view, or null once the view has been recycled because it did not fit.
     */
    public SoftKeyView addCandidate(Candidate candidate, boolean isLastOnPage) {
        SoftKeyView childView = this.viewPool.obtain(getChildCount(), candidate);
        childView.setWillTrapMotionPointer(true);
        // Styled as a possible page end before the fit test, using the flag from the page.
        updateView(childView, false, isLastOnPage);
        if (this.layoutHelper.tryAdd(childView)) {
            addView(childView);
            return childView;
        }
        // The row is full: close it, mark its last view as the row end and give the view back.
        this.layoutHelper.setLayoutComplete(true);
        List rows = this.layoutHelper.getRows();
        if (rows.size() > 0) {
            SoftKeyView lastRow = (SoftKeyView) rows.get(rows.size() - 1);
            updateView(lastRow, false, true);
            lastRow.setPadding(0, 0, 0, 0);
        }
        // The refused view is returned to the pool here, so callers must not keep the reference
        // they passed in.
        this.viewPool.recycle(childView);
        return null;
    }

    public void setLayoutComplete(boolean hasOverhang) {
        // Ignored while the packer has accepted nothing.
        if (this.layoutHelper.getRows().size() > 0) {
            this.layoutHelper.setLayoutComplete(hasOverhang);
        }
    }

    public void configure(int width, int spacing) {
        this.width = width;
        this.spacing = spacing;
        this.layoutHelper.configure(width, this.maxCandidatesPerRow, spacing);
    }

    public void clearViews() {
        // Each child goes back to the pool before being detached.
        for (int i = 0; i < getChildCount(); i++) {
            this.viewPool.recycle((SoftKeyView) getChildAt(i));
        }
        removeAllViews();
    }

    /**
     * Matches by reference to the candidate stored in each view's press action, not by equals.
     */
    public SoftKeyView findCandidateView(Candidate candidate) {
        if (this.width == 0) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            SoftKeyView testView = (SoftKeyView) getChildAt(i);
            ActionDef actionDef = testView.getSoftKeyDef().findActionWithFallback(ActionEvent.PRESS);
            if (actionDef != null && actionDef.getKeyData().candidate == candidate) {
                return testView;
            }
        }
        return null;
    }

    public Candidate getCandidateAt(int index) {
        // getChildAt yields null for an out-of-range index, so such an index returns null.
        SoftKeyView view = (SoftKeyView) getChildAt(index);
        return view != null ? (Candidate) view.getSoftKeyDef()
                .findActionWithFallback(ActionEvent.PRESS).getKeyData().candidate : null;
    }

    public void updateChildStates(boolean selected) {
        // Gives every child the same selected state; only the last one may trim its trailing
        // space.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            updateView((SoftKeyView) getChildAt(i), selected, i == childCount - 1);
        }
    }

    public void updateChild(int childIndex, boolean selected, boolean removeTrailingSpace) {
        // A negative index or an empty row is ignored.
        if (childIndex >= 0 && getChildCount() > 0) {
            updateView((SoftKeyView) getChildAt(childIndex), selected, removeTrailingSpace);
        }
    }

    public int getCandidateCount() {
        return getChildCount();
    }

    public SoftKeyView getFirstView() {
        return (SoftKeyView) getChildAt(0);
    }

    public SoftKeyView getLastView() {
        return (SoftKeyView) getChildAt(getChildCount() - 1);
    }

    private void updateView(SoftKeyView view, boolean selected, boolean removeTrailingSpace) {
        boolean trimTrailingSpace = true;
        // Trims only when requested and spacing is 0; a request with spacing 4 is passed on as
        // false.
        if (!removeTrailingSpace || this.spacing != 0) {
            trimTrailingSpace = false;
        }
        this.viewPool.updateView(view, selected, trimTrailingSpace);
    }
}
