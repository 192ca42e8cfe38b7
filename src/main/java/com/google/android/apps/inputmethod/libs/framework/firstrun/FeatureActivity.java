package com.google.android.apps.inputmethod.libs.framework.firstrun;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.google.android.apps.inputmethod.libs.framework.R;
import com.google.android.apps.inputmethod.libs.framework.keyboard.widget.BidiViewPager;
import com.google.android.apps.inputmethod.libs.framework.keyboard.widget.PageIndicatorView;

import unnamed.BasePagerAdapter;
import unnamed.FeatureDoneClickListener;
import unnamed.FeatureNextClickListener;
import unnamed.FeatureSkipClickListener;

/**
 * Activity showing a sequence of feature pages. The items are defined in an
 * R.array and the appropriate layouts are instantiated. The last item in the
 * list shows the done button instead of the skip and next buttons.
 */
 public abstract class FeatureActivity extends Activity {
  View skipButton;
  public BidiViewPager pager;
  PageIndicatorView pageIndicator;

  public int[] pageLayoutIds;
  View nextButton;
  View doneButton;

  @Override
  protected void onStart() {
    super.onStart();

    // Avoid page flip animations by forcing a page change instantaneously.
    pager.setCurrentItem(0, false);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.feature_activity);

    // The xml array defining all the pages of the feature.
    pageLayoutIds = loadPageLayoutIds();
    // With no pages there is nothing to show, so the activity closes before any view lookups.
    if (pageLayoutIds == null || pageLayoutIds.length == 0) {
      finish();
      return;
    }

    pager = (BidiViewPager) findViewById(R.id.feature_pager);
    pager.setAdapter(createPagerAdapter());

    pageIndicator = (PageIndicatorView) findViewById(R.id.page_indicator);
    pageIndicator.setTotalPages(pageLayoutIds.length);

    // The indicator stays hidden for a single page, since it would never change.
    if (pageLayoutIds.length == 1) {
      // Hide the indicator if we won't need to animate it.
      pageIndicator.setVisibility(View.GONE);
    }

    skipButton = findViewById(R.id.skip_button);
    skipButton.setOnClickListener(new FeatureSkipClickListener(this));

    nextButton = findViewById(R.id.next_button);
    nextButton.setOnClickListener(new FeatureNextClickListener(this));

    doneButton = findViewById(R.id.done_button);
    doneButton.setOnClickListener(new FeatureDoneClickListener(this));
  }

  /**
   * Returns resource ID of the pages.
   */
  public abstract int getPageArrayResId();

  /**
   * Reads the array of page layout IDs indicated by {@link #getPageArrayResId}.
   */
  protected int[] loadPageLayoutIds() {
    TypedArray pageType = null;
    try {
      pageType = getResources().obtainTypedArray(getPageArrayResId());
      int[] ids = new int[pageType.length()];
      for (int i = 0; i < ids.length; i++) {
        ids[i] = pageType.getResourceId(i, 0);
      }
      return ids;
    } finally {
      // pageType is not null-checked here, so if obtainTypedArray throws, this line throws a
      // NullPointerException that hides the original exception.
      pageType.recycle();
    }
  }

  protected BasePagerAdapter createPagerAdapter() {
    return new FeaturePageAdapter();
  }

  /**
   * Adapter for use with an array of layout IDs. On show page, handles showing
   * the proper buttons for stepping through the feature.
   */
  public final class FeaturePageAdapter extends BidiViewPager.Adapter {
    private FeatureActivity activity = FeatureActivity.this;
    private Object currentPage;

    protected FeaturePageAdapter() {
    }

    @Override
    public int getCount() {
      return activity.pageLayoutIds.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      View page = null;
      // The pager position is mapped through toLogicalPosition before indexing, so the page order
      // can differ from the pager's own order.
      int layoutId = activity.pageLayoutIds[toLogicalPosition(position)];
      // A layout id of 0 (an entry that did not resolve) produces no view, and null is returned as
      // the page object.
      if (layoutId != 0) {
        page = View.inflate(activity, layoutId, null);
        container.addView(page);
      }
      return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object pageView) {
      container.removeView((View) pageView);
    }

    @Override
    public boolean isViewFromObject(View page, Object pageView) {
      return page == pageView;
    }

    @Override
    public void onPrimaryItemChanged(int selectedPageIndex, Object pageView) {
      int logicalIndex = toLogicalPosition(selectedPageIndex);
      if (activity.pageIndicator != null && activity.pageLayoutIds.length > 1) {
        activity.pageIndicator.setCurrentPage(logicalIndex);
      }
      boolean lastPage = logicalIndex == activity.pageLayoutIds.length - 1;
      activity.doneButton.setVisibility(lastPage ? View.VISIBLE : View.INVISIBLE);
      activity.nextButton.setVisibility(lastPage ? View.INVISIBLE : View.VISIBLE);
      activity.skipButton.setVisibility((lastPage ? View.INVISIBLE : View.VISIBLE));
      // The animation of the previous page is stopped only when the selection really changes,
      // because this callback can repeat for the same page.
      if (currentPage instanceof IMultipleFramesAnimatePage && currentPage != pageView) {
        ((IMultipleFramesAnimatePage) currentPage).deactivate();
      }
      if (pageView instanceof IMultipleFramesAnimatePage && currentPage != pageView) {
        ((IMultipleFramesAnimatePage) pageView).activate();
      }
      // Remembered so that the next change can deactivate this page.
      currentPage = pageView;
    }
  }
}
