package android.support.v4.view;

import unnamed.BasePagerAdapter;

/**
 * Stand-in for the support library's PagerAdapter: the app's pages are handed to its pager through
 * {@link BasePagerAdapter}, which this is under the support library's name.
 */
public abstract class PagerAdapter extends BasePagerAdapter {}
