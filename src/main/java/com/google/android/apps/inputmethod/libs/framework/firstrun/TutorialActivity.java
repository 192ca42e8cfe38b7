package com.google.android.apps.inputmethod.libs.framework.firstrun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodSubtype;

import com.google.android.apps.inputmethod.libs.framework.R;
import com.google.android.apps.inputmethod.libs.framework.core.SimpleXmlParser;
import com.google.android.apps.inputmethod.libs.framework.keyboard.widget.BidiViewPager;
import com.google.android.apps.inputmethod.libs.framework.keyboard.widget.PageIndicatorView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

import unnamed.DebugLog;
import unnamed.DoneClickListener;
import unnamed.NextClickListener;
import unnamed.SkipClickListener;
import unnamed.TutorialPageData;
import unnamed.TutorialParseHandler;

/** An activity that displays tutorial slides describing certain (or all) functions of the IME. */
public abstract class TutorialActivity extends Activity {
  public BidiViewPager pager;
  TutorialPageView currentPage;
  String imeId;
  TutorialOverlayView overlayView;
  PageIndicatorView pageIndicator;
  View skipButton;
  View nextButton;
  View doneButton;
  public List pages = new ArrayList();

  /**
   * Starts the given tutorial activity.
   *
   * @param clientContext the context of the caller
   * @param tutorialClass the class file of the child of TutorialActivity to be started
   * @param tutorialResourceId the resource ID of the xml for the tutorial
   * @param imeId the identifier of the IME
   * @param createNewTask whether the existing task should be cleared when the tutorial starts
   * @return a boolean indicating whether the tutorial was successfully invoked
   */
  public static boolean startTutorial(Context clientContext, Class tutorialClass,
      int tutorialResourceId, String imeId, boolean createNewTask) {
    // Any exception from building or launching the intent, for example a missing activity
    // declaration, is logged and reported as false instead of reaching the caller.
    boolean result = true;
    try {
      Intent intent = new Intent(clientContext, tutorialClass);
      // FLAG_ACTIVITY_NEW_TASK is always set, so a non-activity context such as the IME service
      // can launch this; CLEAR_TASK is added only when the existing task should be wiped.
      intent.setFlags(createNewTask
          ? Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
          : Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("tutorial_id", tutorialResourceId);
      intent.putExtra("ime_id", imeId);
      clientContext.startActivity(intent);
    } catch (Exception e) {
      result = false;
      DebugLog.error("Failed to start tutorial_activity activity.");
    }
    return result;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Respect the configuration.
    boolean allowLargeScreenLandscape =
        getResources().getBoolean(R.bool.allow_large_screen_landscape);
    if (!allowLargeScreenLandscape) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.tutorial_activity);
    initViews();

    // Make the window fill the screen.
    Window window = getWindow();
    window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    // Checked after the content view is set, so the activity finishes with its layout already
    // inflated.
    if (getIntent() == null) {
      finish();
      return;
    }
    // If no tutorial resource ID was provided, finish the activity.
    int tutorialResourceId = getIntent().getIntExtra("tutorial_id", 0);
    // Zero is the default for a missing extra and is never a valid resource ID, so it means no
    // tutorial was requested.
    if (tutorialResourceId == 0) {
      finish();
      return;
    }
    imeId = getIntent().getStringExtra("ime_id");
    // Try setting up the data from the XML file. Finish the activity if no pages were read.
    SimpleXmlParser parser = SimpleXmlParser.create(this, tutorialResourceId);
    TutorialPageData.Builder builder = new TutorialPageData.Builder();
    // The parse handler fills pages through this activity; a parse error is swallowed and leaves
    // whatever pages were read before it.
    try {
      parser.parse(new TutorialParseHandler(this, builder));
    } catch (XmlPullParserException | IOException e) {
    } finally {
      // The parser is closed on every path, including after a parse failure.
      parser.close();
    }
    // An empty page list covers both an empty tutorial and one that failed to parse before its
    // first page.
    if (pages.size() == 0) {
      finish();
      return;
    }

    // Initialize the views.
    overlayView = (TutorialOverlayView) findViewById(R.id.tutorial_overlay);
    pager = (BidiViewPager) findViewById(R.id.tutorial_pager);
    pager.setAdapter(new TutorialPageAdapter());
    pageIndicator = (PageIndicatorView) findViewById(R.id.page_indicator);
    pageIndicator.setTotalPages(pages.size());
    skipButton = findViewById(R.id.skip_button);
    skipButton.setOnClickListener(new SkipClickListener(this));
    nextButton = findViewById(R.id.next_button);
    nextButton.setOnClickListener(new NextClickListener(this));
    doneButton = findViewById(R.id.done_button);
    doneButton.setOnClickListener(new DoneClickListener(this));
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Jumps to the first page without animation each time the activity becomes visible, so a
    // restarted tutorial begins from the start.
    pager.setCurrentItem(0, false);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Respond to the action bar's Up/Home button.
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    // Suspend the content page view.
    if (currentPage != null) {
      currentPage.pause();
    }
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Resume the content page view.
    if (currentPage != null) {
      currentPage.resume();
    }
  }

  @Override
  protected void onDestroy() {
    // Close all page views held by the view pager so they are released properly when the activity
    // quits.
    if (pager != null) {
      // Only the children the pager still holds are closed here; pages already removed were closed
      // in destroyItem.
      for (int i = 0, length = pager.getChildCount(); i < length; ++i) {
        ((TutorialPageView) pager.getChildAt(i)).close();
      }
    }
    super.onDestroy();
  }

  /** Initializes the views of the activity. */
  public abstract void initViews();

  /**
   * Gets the mode of the keyboard to be displayed in the tutorial.
   *
   * @return the keyboard mode
   */
  public abstract int getKeyboardMode();

  /**
   * Gets the subtype to be used in the keyboard.
   *
   * @return the subtype
   */
  public abstract InputMethodSubtype getSubtype();

  /**
   * Gets the keyboard identifier of the tutorial keyboard.
   *
   * @return the keyboard identifier
   */
  public abstract long getKeyboardId();

  /** A {@link BidiViewPager.Adapter} for the tutorial pages. */
  public final class TutorialPageAdapter extends BidiViewPager.Adapter {
    private TutorialActivity activity;

    protected TutorialPageAdapter() {
      activity = TutorialActivity.this;
    }

    @Override
    public int getCount() {
      return activity.pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
      // Maps the adapter position to the data index so pages read in the right direction for
      // right-to-left layouts.
      position = toBidiPosition(position);
      TutorialPageView pageView =
          (TutorialPageView) View.inflate(activity, R.layout.tutorial_page, null);
      pageView.bind(position, (TutorialPageData) activity.pages.get(position),
          activity.getKeyboardMode(), activity.getSubtype(), activity.getKeyboardId(),
          activity.imeId, activity.overlayView);
      // Always insert at the beginning.
      collection.addView(pageView, 0);
      return pageView;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
      ((TutorialPageView) view).close();
      collection.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    @Override
    public void setPrimaryItem(int position, Object object) {
      position = toBidiPosition(position);
      TutorialPageView pageView = (TutorialPageView) object;
      // The pager calls this repeatedly for the same page; returning early avoids pausing and
      // resuming it again.
      if (pageView == activity.currentPage) {
        return;
      }
      activity.pageIndicator.setCurrentPage(position);
      // On the last page only Done shows; Skip becomes INVISIBLE rather than GONE so the remaining
      // buttons keep their positions.
      boolean is_last_page = position == activity.pages.size() - 1;
      activity.doneButton.setVisibility(is_last_page ? View.VISIBLE : View.GONE);
      activity.nextButton.setVisibility(is_last_page ? View.GONE : View.VISIBLE);
      activity.skipButton.setVisibility(is_last_page ? View.INVISIBLE : View.VISIBLE);
      // The previous page is paused before the new one is resumed, so at most one page runs at a
      // time.
      if (activity.currentPage != null) {
        activity.currentPage.pause();
      }
      activity.currentPage = pageView;
      activity.currentPage.resume();
    }
  }
}
