/*
 * Pages a soft key list that is split into sub-categories, or tabs, by marker keys.
 * buildSubCategories cuts the flat key list into per-category lists, ids and names. rebuildPages
 * then estimates each category's pages and fills pageStartIndices. Page indices used by the pager
 * are global: the pages of all categories are numbered back to back. Lookups walk
 * pagesPerSubCategory to turn a global page into a category and a local page. The static accessors
 * expose private state to the page change listener built in the constructor.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.apps.inputmethod.libs.framework.core.metadata.SoftKeyDef;

import java.util.ArrayList;

import com.google.android.apps.inputmethod.libs.framework.core.Action;
import unnamed.SubCategoryIdHasher;
import unnamed.PageChangeListener;

/**
 * A specialized SoftKeyListHolderView for SoftkeyView paging and soft key tabs.
 */
public class PageableSubCategorySoftKeyListHolderView extends PageableSoftKeyListHolderView {
  /**
   * Entry i of subCategoryPages, subCategoryIds and subCategoryNames all describe the same
   * sub-category, in the order its marker key appears.
   */
  private ArrayList subCategoryPages = new ArrayList();
  private ArrayList subCategoryIds = new ArrayList();
  private ArrayList subCategoryNames = new ArrayList();
  /**
   * Page count of each sub-category in the same order, always at least 1 after rebuildPages.
   */
  private ArrayList pagesPerSubCategory = new ArrayList();
  /**
   * Index into the lists above for the category the current page is in; localPageIndex and
   * notifyPageCountChanged depend on it.
   */
  private int currentSubCategoryIndex;
  private long subCategoryId;
  private PageableSubCategorySoftKeyListHolderView$OnSubCategoryChangedListener subCategoryListener;

  public static int localPageIndexOf(PageableSubCategorySoftKeyListHolderView view, int pageIndex) {
    return view.localPageIndex(pageIndex);
  }

  public static long getSubCategoryId(PageableSubCategorySoftKeyListHolderView view) {
    return view.subCategoryId;
  }

  /**
   * Walks cumulative page counts to find the category holding a global page, and records it as the
   * current category as a side effect. An index past the last page falls back to the first
   * category, so at least one category must exist.
   */
  public static long getSubCategoryIdForPage(PageableSubCategorySoftKeyListHolderView view,
      int pageIndex) {
    int startPageIndex = 0;
    for (int i = 0; i < view.pagesPerSubCategory.size(); i++) {
      int pageCount = ((Integer) view.pagesPerSubCategory.get(i)).intValue();
      if (pageIndex >= startPageIndex && pageIndex < startPageIndex + pageCount) {
        view.currentSubCategoryIndex = i;
        return ((Long) view.subCategoryIds.get(i)).longValue();
      }
      startPageIndex += pageCount;
    }

    return ((Long) view.subCategoryIds.get(0)).longValue();
  }

  public static long setSubCategoryId(PageableSubCategorySoftKeyListHolderView view,
      long newSubCategoryId) {
    view.subCategoryId = newSubCategoryId;
    return view.subCategoryId;
  }

  public static PageableSubCategorySoftKeyListHolderView$OnSubCategoryChangedListener getSubCategoryListener(
      PageableSubCategorySoftKeyListHolderView view) {
    return view.subCategoryListener;
  }

  public PageableSubCategorySoftKeyListHolderView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOnPageChangeListener(new PageChangeListener(this, (byte) 0));
  }

  /**
   * Subtracts the pages of all earlier categories, e.g. counts [3, 2, 4] with current index 2 and
   * global page 6 give local page 6 - 5 = 1.
   */
  private int localPageIndex(int pageIndex) {
    int localPages = 0;
    for (int i = 0; i < currentSubCategoryIndex; i++) {
      localPages += ((Integer) pagesPerSubCategory.get(i)).intValue();
    }
    return pageIndex - localPages;
  }

  @Override
  public void notifyPageCountChanged() {
    // Reports only the current category's page count, not the total. When subCategoryId is 0 the
    // existing currentSubCategoryIndex is kept.
    if (pageCountListener != null && pagesPerSubCategory != null && pagesPerSubCategory.size() > 0) {
      if (subCategoryId != 0) {
        currentSubCategoryIndex = subCategoryIds.indexOf(subCategoryId);
      }
      pageCountListener.pageCountChanged(
          ((Integer) pagesPerSubCategory.get(currentSubCategoryIndex)).intValue());
    }
  }

  public void setOnSubCategoryChangedListener(
      PageableSubCategorySoftKeyListHolderView$OnSubCategoryChangedListener listener) {
    subCategoryListener = listener;
    // Fires at once so a newly attached listener learns the current category without waiting for a
    // change.
    if (subCategoryListener != null) {
      subCategoryListener.subCategoryChanged(subCategoryId);
    }
  }

  public void selectSubCategory(long newSubCategoryId) {
    if (subCategoryId == newSubCategoryId) {
      return;
    }
    int index = subCategoryIds.indexOf(newSubCategoryId);
    if (index == -1) {
      return;
    }

    // Jumps to the first global page of the chosen category, e.g. counts [3, 2, 4] and index 2
    // give page 5. Unknown ids and the current id are ignored.
    int compensation = 0;
    for (int i = 0; i < index; i++) {
      compensation += ((Integer) pagesPerSubCategory.get(i)).intValue();
    }
    setCurrentItem(compensation, false);
  }

  @Override
  protected void rebuildPages() {
    // Categories must be rebuilt first, because the page estimates below iterate over
    // subCategoryPages.
    buildSubCategories();
    pagesPerSubCategory.clear();
    if (getSoftKeyDefs() != null && subCategoryPages.size() > 0 && currentPageIndex == 0) {
      pageStartIndices.append(currentPageIndex, 0);
    }
    currentSubCategoryIndex = 0;
    pagesPerSubCategory.clear();
    // A throwaway page inflated from the same layout is used only to measure how many keys fit per
    // page.
    estimationPage =
        (SoftKeyViewsPage) View.inflate(context, softKeyViewLayoutResId, null);
    // Calculate page count and page start indices for each sub-category
    globalPageIndex = 0;
    for (int i = 0; i < subCategoryPages.size(); i++) {
      ArrayList softKeyDefArray = (ArrayList) subCategoryPages.get(i);
      SoftKeyDef[] softKeyDefs = new SoftKeyDef[softKeyDefArray.size()];
      softKeyDefs = (SoftKeyDef[]) softKeyDefArray.toArray(softKeyDefs);
      int pageCount = estimationPage.estimatePageCount(softKeyDefs);
      // An empty category still gets one page starting at key 0, so every category stays reachable
      // as a tab.
      if (pageCount == 0) {
        pageCount++;
        pageStartIndices.append(globalPageIndex, 0);
      } else {
        int startPageIndex = globalPageIndex;
        int startIndex = 0;
        // Stored start indices are offsets into the category's own key array, not the flat list;
        // each page starts where the previous one's consumed keys end.
        while (startIndex < softKeyDefs.length) {
          int consumedSoftKeys =
              estimationPage.estimateSoftKeyConsumedInPage(softKeyDefs, startIndex);
          pageStartIndices.append(startPageIndex, startIndex);
          startPageIndex++;
          startIndex += consumedSoftKeys;
        }
      }
      pagesPerSubCategory.add(Integer.valueOf(pageCount));
      globalPageIndex += pageCount;
    }
    // Listeners and the pager are told only after all counts and start indices are filled, then
    // the visible page is redrawn.
    notifyPageCountChanged();
    pager.notifyPagesChanged();
    refreshCurrentPage();
  }

  protected void buildSubCategories() {
    subCategoryPages.clear();
    subCategoryIds.clear();
    subCategoryNames.clear();
    ArrayList pageList = null;
    // Keys before the first marker key are dropped, because pageList is still null for them.
    for (int i = 0; i < getSoftKeyDefs().length; i++) {
      SoftKeyDef softKeyDef = getSoftKeyDefs()[i];
      // A soft key with this id starts a new sub-category.
      if (softKeyDef.id == 2131427914) {
        pageList = new ArrayList();
        subCategoryPages.add(pageList);
        String categoryName =
            (String) softKeyDef.getActionDef(Action.PRESS).getKeyData().data;
        subCategoryIds.add(Long.valueOf(SubCategoryIdHasher.hash(categoryName)));
        subCategoryNames.add(softKeyDef.label);
      } else if (pageList != null) {
        pageList.add(softKeyDef);
      }
    }
  }

  @Override
  void bindPage(View page, int pageIndex) {
    ((SoftKeyViewsPage) page).setSoftKeyViewOnTouchListener(softKeyTouchListener);
    // Locate SoftKeys belong to the subcategory, which current page is in.
    int startIndex = pageStartIndices.get(pageIndex);
    ArrayList pageList = null;
    int count = 0;
    // Finds the category that holds the page with the same cumulative walk as
    // getSubCategoryIdForPage, without changing the current category.
    for (int i = 0; i < pagesPerSubCategory.size(); i++) {
      int pagesInSubCategory = ((Integer) pagesPerSubCategory.get(i)).intValue();
      if (pageIndex >= count && pageIndex < count + pagesInSubCategory) {
        pageList = (ArrayList) subCategoryPages.get(i);
        break;
      }
      count += pagesInSubCategory;
    }
    // Pages beyond the known range fall back to the first category's keys.
    if (pageList == null) {
      pageList = (ArrayList) subCategoryPages.get(0);
    }
    SoftKeyDef[] subCategory = new SoftKeyDef[pageList.size()];
    ((SoftKeyViewsPage) page).setSoftKeyDefs(
        (SoftKeyDef[]) pageList.toArray(subCategory), startIndex);
  }

  public String getPageDescription(long subCategoryId) {
    int index;
    // Only the category currently shown reports its real local page; any other category is
    // described as its first page.
    if (subCategoryId == this.subCategoryId) {
      index = localPageIndex(currentPageIndex);
    } else {
      index = 0;
    }
    // The page number is 1-based. If the localized string cannot be fetched, the description part
    // stays empty.
    String descriptionFormat = "";
    try {
      descriptionFormat = context
          .getString(2131165442,
              Integer.toString(index + 1));
    } catch (Exception e) {
      // Ignore exception when getting localized format string.
    }
    index = subCategoryIds.indexOf(subCategoryId);
    String name = index >= 0 && index < subCategoryNames.size()
        ? (String) subCategoryNames.get(index) : "";

    // Yields "name. description"; an unknown category id gives an empty name.
    return String.format("%s. %s", name, descriptionFormat);
  }

}
