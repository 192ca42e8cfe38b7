/*
 * One page of candidate rows stacked vertically, filled bit by bit by layoutCandidates. rowIndex
 * and candidateCount are kept across calls, so each call continues where the last one stopped.
 * PageBuilder hands the same RowBuilder to every page it builds, so setMaxCandidatesPerRow on one
 * page changes the limit for rows that any of those pages creates afterwards. With a finite
 * maxRows, all rows exist up front, rows are kept on reset, and the page becomes full when a
 * candidate spills past the last row. With Integer.MAX_VALUE, rows are appended on demand and
 * discarded on reset. currentRow is set from outside and drives lookup and highlighting.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyView;

import java.util.List;

import com.google.android.apps.inputmethod.libs.framework.core.Candidate;
import unnamed.CandidateViewPool;
import unnamed.PreferenceDefaults;

public class CandidatesPageView extends LinearLayout {
    public final int pageIndex;
    private final CandidatesRowView.RowBuilder rowBuilder;
    private final int maxRows;
    /**
     * Set when a candidate does not fit in the last allowed row; it blocks further layout until
     * resetPage.
     */
    private boolean full;
    private int viewWidth;
    private int maxCandidatesPerRow;
    /**
     * Row currently receiving candidates.
     */
    private int rowIndex;
    /**
     * Candidates placed on this page so far; it is added to the caller's start to find the next
     * candidate to place.
     */
    private int candidateCount;
    private CandidatesRowView currentRow;

    public static final class PageBuilder {
        private final CandidatesRowView.RowBuilder rowBuilder;
        private final Context context;
        private final int maxRows;

        public PageBuilder(Context context, CandidateViewPool viewPool, int maxCandidatesPerRow,
                int maxRows, int backgroundStyle) {
            PreferenceDefaults.checkArgument(maxRows >= 0);
            this.context = context;
            // A minimum row height of 0 is passed, so rows built here get no minimum height.
            this.rowBuilder = new CandidatesRowView.RowBuilder(context, viewPool, backgroundStyle,
                    maxCandidatesPerRow, 0);
            this.maxRows = maxRows;
        }

        CandidatesPageView build(int pageIndex) {
            CandidatesPageView page =
                    new CandidatesPageView(this.context, pageIndex, this.maxRows, this.rowBuilder);
            page.setOrientation(LinearLayout.VERTICAL);
            return page;
        }
    }

    CandidatesPageView(Context context, int pageIndex, int maxRows,
            CandidatesRowView.RowBuilder rowBuilder) {
        super(context);
        this.pageIndex = pageIndex;
        this.maxRows = maxRows;
        this.rowBuilder = rowBuilder;
    }

    public boolean isFull() {
        return this.full;
    }

    public int getCandidateCount() {
        return this.candidateCount;
    }

    public void setViewWidth(int viewWidth) {
        // Non-positive or unchanged widths are ignored; otherwise every placed candidate is
        // dropped.
        if (viewWidth > 0 && viewWidth != this.viewWidth) {
            this.viewWidth = viewWidth;
            resetPage();
        }
    }

    public void setMaxCandidatesPerRow(int maxCandidatesPerRow) {
        if (this.maxCandidatesPerRow != maxCandidatesPerRow) {
            this.maxCandidatesPerRow = maxCandidatesPerRow;
            // Updates the shared builder as well, so later rows of every page from the same
            // builder use the new limit.
            this.rowBuilder.setMaxCandidatesPerRow(maxCandidatesPerRow);
            resetPage();
        }
    }

    public SoftKeyView findCandidateView(Candidate candidate) {
        for (int i = 0; i < getChildCount(); i++) {
            SoftKeyView view = ((CandidatesRowView) getChildAt(i)).findCandidateView(candidate);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    public SoftKeyView getFirstCandidateView() {
        // Requires at least one row to exist; returns null when the first row is empty.
        LinearLayout row = (LinearLayout) getChildAt(0);
        return row.getChildCount() == 0 ? null : (SoftKeyView) row.getChildAt(0);
    }

    /**
     * Continues from start plus candidateCount; with start 10 and 7 already placed, it resumes at
     * index 17.
     */
    public void layoutCandidates(List<Candidate> candidates, int start) {
        // Does nothing when the page is full, the list is empty or no width has been set.
        if (!this.full && candidates.size() != 0 && this.viewWidth != 0) {
            ensureRows(this.rowIndex);
            CandidatesRowView row = (CandidatesRowView) getChildAt(this.rowIndex);
            int lastViewIndex = row.getChildCount();
            // If the row already holds views, its previous last view was styled as the row end;
            // the flag makes the first new candidate that fits restyle it.
            boolean lastViewAttempted = lastViewIndex > 0;
            int count = candidates.size();
            int i = this.candidateCount + start;
            while (i < count) {
                Candidate candidate = (Candidate) candidates.get(i);
                // isLast refers to the whole list, so only the final candidate is marked as the
                // end of the page.
                boolean isLast = i == count + -1;
                this.candidateCount++;
                if (row.addCandidate(candidate, isLast) == null) {
                    // The candidate did not fit into the current row; continue in the next one.
                    this.rowIndex++;
                    // With unlimited rows, the next row is created on demand.
                    if (this.maxRows == Integer.MAX_VALUE) {
                        ensureRows(this.rowIndex);
                    } else if (this.rowIndex >= this.maxRows) {
                        // Past the last allowed row, the count and row index are rolled back so
                        // the candidate is left for the next page; with maxRows 3, rowIndex goes 3
                        // back to 2 and the page becomes full.
                        this.candidateCount--;
                        this.rowIndex--;
                        this.full = true;
                        return;
                    }
                    row = (CandidatesRowView) getChildAt(this.rowIndex);
                    row.addCandidate(candidate, isLast);
                } else if (lastViewAttempted) {
                    // A candidate now follows the former last view, so that view is restyled
                    // without trailing-space trimming.
                    row.updateChild(lastViewIndex - 1, false, false);
                }
                i++;
                lastViewAttempted = false;
            }
            // Reached only when every candidate fitted, so the last row is closed with no
            // overhang.
            row.setLayoutComplete(false);
        }
    }

    // With a row limit all rows are created up front; otherwise rows are added on demand.
    private void ensureRows(int rowCount) {
        // With a row limit the argument is ignored and rows 0 to maxRows - 1 are ensured; with
        // maxRows 3 that means three rows on the first call.
        if (this.maxRows != Integer.MAX_VALUE) {
            rowCount = this.maxRows - 1;
        }
        for (int i = getChildCount(); i <= rowCount; i++) {
            CandidatesRowView row = this.rowBuilder.createRow(i);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
            // New rows get the page's current width and zero spacing.
            row.configure(this.viewWidth, 0);
        }
    }

    public void resetPage() {
        // Views are recycled back to the pool; rows themselves survive only when the row count is
        // limited.
        for (int i = 0; i < getChildCount(); i++) {
            ((CandidatesRowView) getChildAt(i)).clearViews();
        }
        this.full = false;
        this.rowIndex = 0;
        this.candidateCount = 0;
        this.currentRow = null;
        if (this.maxRows == Integer.MAX_VALUE) {
            removeAllViews();
        }
    }

    public Candidate getCandidateAt(int currentIndex) {
        // Null when no current row has been set.
        return this.currentRow != null ? this.currentRow.getCandidateAt(currentIndex) : null;
    }

    public void setCurrentRow(CandidatesRowView row) {
        this.currentRow = row;
    }

    public void setCurrentRowHighlighted(boolean isHighlighted) {
        if (this.currentRow != null) {
            this.currentRow.updateChildStates(isHighlighted);
        }
    }

    public SoftKeyView getPreviousView() {
        int count = this.currentRow == null ? 0 : this.currentRow.getCandidateCount();
        if (count > 0) {
            return ((CandidatesRowView) getChildAt(count - 1)).getLastView();
        }
        return null;
    }

    public SoftKeyView getNextView() {
        int count = this.currentRow == null ? 0 : this.currentRow.getCandidateCount();
        if (!isAtLastRow()) {
            return ((CandidatesRowView) getChildAt(count + 1)).getFirstView();
        }
        return null;
    }

    public boolean isEmpty() {
        return this.currentRow == null || this.currentRow.getCandidateCount() == 0;
    }

    public boolean isAtLastRow() {
        return this.currentRow == null || this.currentRow.getCandidateCount() == this.rowIndex;
    }
}
