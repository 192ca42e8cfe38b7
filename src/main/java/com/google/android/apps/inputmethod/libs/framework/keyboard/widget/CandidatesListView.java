/*
 * Shows candidates in a ListView as horizontal rows, one list item per candidate group, with each
 * candidate drawn by a SoftKeyView taken from a pool. Changing the width or the per-row limit
 * resets the candidates, and resetCandidates clears the selection to -1 and scrolls back to the
 * top. A changed minimum row height only refreshes the adapter. The inner CandidateAdapter builds
 * each row from its group's start index and size, giving each view its group width.
 * onMovedToScrapHeap returns a recycled row's views to the pool before the row is reused.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyView;

import java.util.List;

import com.google.android.apps.inputmethod.libs.framework.core.Candidate;
import unnamed.CandidateGroups;
import unnamed.CandidateTouchHandler;
import unnamed.CandidateViewPool;
import unnamed.ComponentUtils;

public class CandidatesListView extends ListView implements AbsListView.RecyclerListener {
    /**
     * Applied in getView to new and recycled rows alike.
     */
    int minRowHeight;
    /**
     * Absolute candidate index drawn as selected; -1 matches no index, so nothing is selected.
     */
    int selectedIndex;
    private int viewWidth;
    private int maxCandidatesPerRow;

    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The list's own scrolling result is what gets returned, after the event has also been
        // passed to the candidate touch handler.
        boolean handled = super.onTouchEvent(motionEvent);
        ((CandidateTouchHandler) null).handleTouchEvent(motionEvent);
        return handled;
    }

    public void setViewWidth(int width) {
        // Non-positive or unchanged widths are ignored, so a layout pass repeating the same width
        // does not reset the list.
        if (width > 0 && width != this.viewWidth) {
            this.viewWidth = width;
            resetCandidates();
        }
    }

    public void setMaxCandidatesPerRow(int count) {
        // An unchanged count is ignored; any change resets, because the grouping of candidates
        // into rows depends on it.
        if (this.maxCandidatesPerRow != count) {
            this.maxCandidatesPerRow = count;
            resetCandidates();
        }
    }

    public void setMinRowHeight(int minHeight) {
        // Only a refresh is needed here, since getView applies the height to each row.
        if (this.minRowHeight != minHeight) {
            this.minRowHeight = minHeight;
            ((CandidateAdapter) null).notifyDataSetChanged();
        }
    }

    public void resetCandidates() {
        ((List) null).clear();
        this.selectedIndex = -1;
        // Regrouping and adapter refresh happen only once a width is known; before that only the
        // candidates and selection are cleared.
        if (this.viewWidth != 0) {
            ((CandidateGroups) null).reset();
            ((CandidateAdapter) null).notifyDataSetChanged();
        }
        // Scrolls back to the first row after every reset.
        setSelectionAfterHeaderView();
    }

    final class CandidateAdapter extends BaseAdapter {

        public boolean hasStableIds() {
            // Ids are plain positions, and groups are rebuilt on reset, so a position does not
            // identify the same row over time.
            return false;
        }

        public int getCount() {
            return ((CandidateGroups) null).getCount();
        }

        public Object getItem(int position) {
            return getCandidateAt(position);
        }

        /**
         * Returns the index of the first candidate in the group, not a Candidate.
         */
        public Integer getCandidateAt(int position) {
            return ((CandidateGroups) null).getStart(position);
        }

        public long getItemId(int position) {
            return (long) position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout rowView;
            if (convertView != null) {
                // A recycled row keeps its orientation, background and layout params;
                // onMovedToScrapHeap has already emptied it.
                rowView = (LinearLayout) convertView;
            } else {
                rowView = new LinearLayout(CandidatesListView.this.getContext());
                rowView.setOrientation(LinearLayout.HORIZONTAL);
                rowView.setBackgroundResource(
                        ComponentUtils.resolveBackground(CandidatesListView.this.getContext(), 0));
                rowView.setMinimumHeight(CandidatesListView.this.minRowHeight);
                rowView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            }
            // Set again because minRowHeight may have changed since this row was created.
            rowView.setMinimumHeight(CandidatesListView.this.minRowHeight);
            int index = ((CandidateGroups) null).getStart(position);
            int groupEnd = ((CandidateGroups) null).getSize(position) + index;
            // Visits the group's candidates by absolute index; a group starting at 3 with size 2
            // visits 3 and 4.
            for (int i = index; i < groupEnd; i++) {
                SoftKeyView candidateView =
                        ((CandidateViewPool) null)
                                .obtain(CandidatesListView.this.getChildCount(),
                                        (Candidate) ((List) null).get(i));
                candidateView.setWillTrapMotionPointer(true);
                // Selection is compared by absolute index, so it survives regrouping only if the
                // index still refers to the same candidate.
                boolean selected = i == selectedIndex;
                ((CandidateViewPool) null).updateView(candidateView, false, i + 1 == groupEnd);
                candidateView.setSelected(selected);
                // Width comes from the group layout; -1 is MATCH_PARENT, so every view fills the
                // row height.
                rowView.addView(candidateView, new LinearLayout.LayoutParams(
                        ((CandidateGroups) null).getWidth(i), -1));
            }
            return rowView;
        }
    }

    /**
     * Each child goes back to the pool before removeAllViews, so the pooled views are free for
     * other rows when this row is reused.
     */
    public void onMovedToScrapHeap(View view) {
        LinearLayout rowView = (LinearLayout) view;
        for (int i = 0; i < rowView.getChildCount(); i++) {
            ((CandidateViewPool) null).recycle((SoftKeyView) rowView.getChildAt(i));
        }
        rowView.removeAllViews();
    }

    protected CandidatesListView() {
        super(null);
    }
}
