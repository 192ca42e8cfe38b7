/*
 * Shows one adapter page at a time. setCurrentItem destroys the shown page and instantiates the
 * new one through the adapter, and setAdapter drops the old adapter's page so that the next
 * measure builds page 0. The pager's own Adapter subclass is told its pager, so that positions can
 * be mirrored in right-to-left layouts.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.BasePagerAdapter;

/**
 * Shows one page of its adapter at a time; in a right-to-left layout the adapter's positions run
 * from the right ({@link Adapter#toBidiPosition}).
 */
public class BidiViewPager extends FrameLayout {
  private BasePagerAdapter adapter;
  /**
   * Holds -1 until an adapter is set, after which setAdapter starts at 0; currentPage stays null
   * until a page is built.
   */
  private int currentItem = -1;
  private Object currentPage;

  public BidiViewPager(Context context) {
    super(context);
  }

  public BidiViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setAdapter(BasePagerAdapter adapter) {
    if (this.adapter != null && currentPage != null) {
      this.adapter.destroyItem(this, currentItem, currentPage);
    }
    this.adapter = adapter;
    currentItem = 0;
    currentPage = null;
    if (adapter instanceof Adapter) {
      ((Adapter) adapter).pager = this;
    }
    requestLayout();
  }

  public BasePagerAdapter getAdapter() {
    return adapter;
  }

  public int getCurrentItem() {
    return currentItem;
  }

  /** The first page comes with the first layout, as the pager's owner has set itself up. */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (currentPage == null) {
      // Retried on each measure while no page exists, such as when the adapter is empty.
      setCurrentItem(currentItem, false);
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  /** Shows the page at {@code item}; there is no animation between pages. */
  public void setCurrentItem(int item, boolean smoothScroll) {
    // Nothing changes without an adapter, for an index out of range, or when that page is already
    // shown.
    if (adapter == null || item < 0 || item >= adapter.getCount()
        || (item == currentItem && currentPage != null)) {
      return;
    }
    if (currentPage != null) {
      adapter.destroyItem(this, currentItem, currentPage);
    }
    currentItem = item;
    currentPage = adapter.instantiateItem(this, item);
    adapter.setPrimaryItem(item, currentPage);
  }

  /** An adapter whose positions follow the pager's layout direction. */
  public abstract static class Adapter extends BasePagerAdapter {
    BidiViewPager pager;

    /** The page index shown at pager position {@code position}. */
    public int toBidiPosition(int position) {
      // With 5 pages in a right-to-left layout, position 0 maps to 4 and 4 maps to 0; without a
      // pager the position is kept.
      return pager != null && pager.getLayoutDirection() == LAYOUT_DIRECTION_RTL
          ? getCount() - 1 - position
          : position;
    }

    public int toLogicalPosition(int position) {
      // The mirror is its own inverse, since 5 - 1 - (5 - 1 - p) is p, so the same mapping
      // converts both ways.
      return toBidiPosition(position);
    }

    @Override
    public void setPrimaryItem(int position, Object page) {
      onPrimaryItemChanged(position, page);
    }

    /** The page at pager position {@code position} is now shown. */
    public void onPrimaryItemChanged(int position, Object page) {}
  }
}
