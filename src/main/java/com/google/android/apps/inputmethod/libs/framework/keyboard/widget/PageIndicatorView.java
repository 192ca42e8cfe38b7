package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import unnamed.BitmapUtils;

/**
 * Class is used to maintain a group of indicators which represent total number of symbol pages
 * available, and highlights current selected page.
 */
public class PageIndicatorView extends LinearLayout {

  private int currentPage;
  private int totalPages;
  private int pageIndicatorImage;

  public PageIndicatorView(Context context, AttributeSet attrs) {
    super(context, attrs);
    currentPage = 0;
    totalPages = BitmapUtils.getInt(
        getContext(), attrs, null, "total_pages", 0);
    // attrs must not be null here, unlike the BitmapUtils read above.
    pageIndicatorImage =
        attrs.getAttributeResourceValue(null, "page_indicator_image", 0);
  }

  private final void updateIndicators() {
    for (int i = 0; i < totalPages; i++) {
      // Assumes the first totalPages children are indicator ImageViews.
      ImageView view = (ImageView) getChildAt(i);
      // Only the current page's indicator is enabled, which is how it is highlighted.
      view.setEnabled(i == currentPage);
    }
  }

  /**
   * Sets current page and refresh all corresponding page indicators.
   *
   * @param position current activated page position. Expect value between 0 and (totalPages - 1).
   */
  public final void setCurrentPage(int position) {
    // Out-of-range positions are ignored, including any position when there are no pages.
    if (position < 0 || position >= totalPages) {
      return;
    }
    currentPage = position;
    updateIndicators();
  }

  /**
   * Sets total number of the pages and inflate corresponding page indicators.
   *
   * @param totalPages total number of symbol pages.
   */
  public final void setTotalPages(int totalPages) {
    this.totalPages = totalPages;
    // Old indicators are removed before inflating so the child count matches totalPages.
    removeAllViews();
    inflateIndicators();
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();
    inflateIndicators();
  }

  /**
   * Inflates one indicator per page.
   */
  private final void inflateIndicators() {
    // Without an indicator image no indicators are created, and the page count is forced to 0.
    if (pageIndicatorImage == 0) {
      totalPages = 0;
    }
    for (int i = 0; i < totalPages; i++) {
      View.inflate(getContext(), pageIndicatorImage, this);
    }
    updateIndicators();
  }
}
