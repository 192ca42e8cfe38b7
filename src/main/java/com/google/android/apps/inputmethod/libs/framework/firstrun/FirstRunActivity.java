/*
 * Runs a paged first-run setup flow. launchIfNeeded decides whether to start it, and onCreate
 * records the shown version, loads the page layouts from the subclass's array resource and wires
 * up the pager, indicator and buttons. onStart then jumps to the earliest setup step that
 * UsageTipsHelper reports as not done. Paging goes through showPage, which ignores out-of-range
 * indices, and goToNextPage, which finishes after the last page. While resumed, the activity is
 * registered with FeaturePermissionsManager; pausing with setup incomplete can post a
 * notification, which resuming cancels.
 */
package com.google.android.apps.inputmethod.libs.framework.firstrun;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.google.android.apps.inputmethod.libs.framework.R;
import com.google.android.apps.inputmethod.libs.framework.core.FeaturePermissionsManager;
import com.google.android.apps.inputmethod.libs.framework.keyboard.widget.BidiViewPager;
import com.google.android.apps.inputmethod.libs.framework.keyboard.widget.PageIndicatorView;

import unnamed.ExperimentConfig;
import unnamed.BasePagerAdapter;
import unnamed.DebugLog;
import unnamed.FirstRunDoneClickListener;
import unnamed.FirstRunNextClickListener;
import unnamed.FirstRunSkipClickListener;
import unnamed.SettingsCallbacks;
import unnamed.SetupStateChecker;
import unnamed.UsageTipsHelper;

public abstract class FirstRunActivity extends Activity implements SettingsCallbacks {
  View skipButton;
  public BidiViewPager pager;
  PageIndicatorView pageIndicator;

  public int[] pageLayoutIds;
  View nextButton;
  View doneButton;

  private String[] permissions;
  private String packageName;

  /** Starts the activity if the first run has not been shown for the current version. */
  public static boolean launchIfNeeded(Context context, Class activityClass) {
    // All conditions must hold: first run is neither skipped nor disabled, the device brand is not
    // the excluded one, and HAD_FIRST_RUN differs from the stored version. On a fresh install
    // HAD_FIRST_RUN defaults to -1 and the version to 0, so the activity launches; onCreate then
    // writes 0, and later calls compare 0 with 0 and skip the launch.
    boolean didStartActivity = false;
    if (!SetupStateChecker.shouldSkipFirstRun(context)
        && !"Xiaomi".equals(Build.BRAND)
        && !SetupStateChecker.isFirstRunDisabled(context)
        && ExperimentConfig.getInstance(context).getInt(
            "HAD_FIRST_RUN", -1) != getStoredVersion(context)) {
      // A failed start is logged and reported as false instead of propagating to the caller.
      try {
        Intent intent = new Intent(context, activityClass);
        // Android requires NEW_TASK when starting an activity from a context that is not itself an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        didStartActivity = true;
      } catch (Exception e) {
        DebugLog.warn("Failed to start first run activity.");
      }
    }
    return didStartActivity;
  }

  /** Whether or not the user has completed the first run setup. */
  public static boolean isFirstRunComplete(Context context) {
    UsageTipsHelper usageTipsHelper = new UsageTipsHelper(context);
    // Both steps must be done. onPause uses this result to decide whether to post the reminder
    // notification.
    return usageTipsHelper.isFirstStepDone() && usageTipsHelper.isSecondStepDone();
  }

  private static int getStoredVersion(Context context) {
    Context appContext = context.getApplicationContext();
    return ExperimentConfig.getInstance(appContext).getInt(
        "first_run_version", 0);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Record that the first run has been shown for this version.
    ExperimentConfig settings = ExperimentConfig.getInstance(this);
    // Storing the current version here makes launchIfNeeded return false on later calls until
    // first_run_version changes.
    settings.putInt("HAD_FIRST_RUN", getStoredVersion(this));

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.first_run_activity);

    // Kept as the notification tag for onPause.
    packageName = getPackageName();
    // Captured once at creation and returned unchanged by getPermissions.
    permissions = FeaturePermissionsManager.getInstance(this).getMissingPermissions();

    // The xml array defining all the pages of the feature.
    pageLayoutIds = loadPageLayoutIds();
    // An empty page array is an error here rather than a reason to finish quietly.
    if (pageLayoutIds == null || pageLayoutIds.length == 0) {
      throw new RuntimeException("First run activity should have at least one page.");
    }

    pager = (BidiViewPager) findViewById(R.id.first_run_pager);
    pager.setAdapter(createPagerAdapter());

    pageIndicator = (PageIndicatorView) findViewById(R.id.page_indicator);

    // The indicator and each button are null-checked, so a layout may leave them out; the adapter
    // repeats the same checks.
    if (pageIndicator != null) {
      pageIndicator.setTotalPages(pageLayoutIds.length);
      if (pageLayoutIds.length == 1) {
        // Hide the indicator if we won't need to animate it.
        pageIndicator.setVisibility(View.GONE);
      }
    }

    skipButton = findViewById(R.id.skip_button);
    if (skipButton != null) {
      skipButton.setOnClickListener(new FirstRunSkipClickListener(this));
    }

    nextButton = findViewById(R.id.next_button);
    if (nextButton != null) {
      nextButton.setOnClickListener(new FirstRunNextClickListener(this));
    }

    doneButton = findViewById(R.id.done_button);
    if (doneButton != null) {
      doneButton.setOnClickListener(new FirstRunDoneClickListener(this));
    }
  }

  protected BasePagerAdapter createPagerAdapter() {
    return new FirstRunPageAdapter();
  }

  /**
   * Finishes the activity.
   */
  public void onFinishActivity(View view) {
    finish();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The manager holds this activity only while it is in the foreground. onPause and onStop both
    // clear it.
    FeaturePermissionsManager.getInstance(this).setActivity(this);
    // Cancel any pending first run notification.
    cancelNotification(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    FeaturePermissionsManager.getInstance(this).clearActivity(this);
    // Post a notification while the setup is incomplete.
    if (!isFirstRunComplete(this)) {
      // The default getNotificationIntent returns null, so no notification is posted unless a
      // subclass supplies an intent.
      PendingIntent notificationIntent = getNotificationIntent();
      final Notification notification;
      if (notificationIntent != null) {
        notification = new Notification.Builder(this).setSmallIcon(
            R.drawable.notification_icon)
            .setContentTitle(getResources().getText(R.string.first_run_notification_title))
            .setContentText(getResources().getText(R.string.first_run_notification_text))
            .setAutoCancel(true)
            .setContentIntent(notificationIntent).getNotification();
      } else {
        notification = null;
      }
      if (notification != null) {
        NotificationManager notificationManager =
            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The tag (package name) and id 1 must match the pair that cancelNotification uses, or the
        // cancel in onResume would miss this notification.
        notificationManager.notify(packageName, 1, notification);
      }
    }
  }

  /** Returns the intent launched from the notification, or null for no notification. */
  public PendingIntent getNotificationIntent() {
    return null;
  }

  @Override
  protected void onStart() {
    super.onStart();

    // Find the earliest unfinished setup stage and go to it.
    UsageTipsHelper usageTipsHelper = new UsageTipsHelper(this);
    // Example with pages [first_step, second_step, final]: if step 1 is done but step 2 is not,
    // the pager shows index 1; if both are done, it shows 1+1=2. If second_step were the last of
    // two pages, 2 is out of range and showPage leaves the pager where it is.
    if (!usageTipsHelper.isFirstStepDone()) {
      showPage(indexOfPageLayout(R.layout.first_run_first_step), false);
    } else if (!usageTipsHelper.isSecondStepDone()) {
      showPage(indexOfPageLayout(R.layout.first_run_second_step), false);
    } else {
      showPage(indexOfPageLayout(R.layout.first_run_second_step) + 1, false);
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // The activity is cleared again on stop as well as on pause.
    FeaturePermissionsManager.getInstance(this).clearActivity(this);
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    // Results are forwarded to the shared manager, which issued the requests while this activity
    // was registered.
    FeaturePermissionsManager.getInstance(this).onRequestPermissionsResult(
        requestCode, permissions, grantResults);
  }

  /**
   * Reads the array of page layout IDs indicated by {@link #getPageArrayResId}.
   */
  private int[] loadPageLayoutIds() {
    TypedArray pageType = null;
    try {
      // getResourceId returns 0 for entries that are not resources, and instantiateItem then
      // creates no view for that page.
      pageType = getResources().obtainTypedArray(getPageArrayResId());
      int[] ids = new int[pageType.length()];
      for (int i = 0; i < ids.length; i++) {
        ids[i] = pageType.getResourceId(i, 0);
      }
      return ids;
    } finally {
      // pageType stays null if obtainTypedArray throws, so there is nothing to recycle.
      if (pageType != null) {
        pageType.recycle();
      }
    }
  }

  /**
   * A linear scan returns the first matching index, or -1 if the layout is not in the array.
   */
  public final int indexOfPageLayout(int pageLayoutId) {
    for (int i = 0; i < pageLayoutIds.length; i++) {
      if (pageLayoutIds[i] == pageLayoutId) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Advances to the next page, or finishes the activity, if on the last page.
   */
  public void goToNextPage(int pageLayoutId, boolean canGoToNextPage) {
    if (canGoToNextPage) {
      // With 3 pages: an id at index 2 gives position 3, which equals the length, so the activity
      // finishes; an id at index 0 shows page 1. An unknown id gives -1+1=0 and shows the first
      // page.
      int position = indexOfPageLayout(pageLayoutId) + 1;
      if (position == pageLayoutIds.length) {
        finish();
      } else {
        showPage(position, false /* animate */);
      }
    }
  }

  private void showPage(int pageIndex, boolean animate) {
    // Out-of-range indices, such as those from -1 lookups, are ignored rather than passed to the
    // pager.
    if (pageIndex >= 0 && pageIndex < pageLayoutIds.length) {
      pager.setCurrentItem(pageIndex, animate);
    }
  }

  public String[] getPermissions() {
    return permissions;
  }

  public abstract int getPageArrayResId();

  /**
   * This is static so launchers can remove the reminder without an activity instance. It must use
   * the same package-name tag and id 1 as onPause.
   */
  public static void cancelNotification(Context context) {
    String packageName = context.getPackageName();
    NotificationManager notificationManager =
        (NotificationManager) context.getSystemService(
            Context.NOTIFICATION_SERVICE);
    notificationManager.cancel(packageName, 1);
  }

  /**
   * Adapter for use with an array of layout IDs. On show page, handles showing
   * the proper buttons for stepping through the feature.
   */
  public final class FirstRunPageAdapter extends BidiViewPager.Adapter {
    private FirstRunActivity activity = FirstRunActivity.this;

    protected FirstRunPageAdapter() {
    }

    @Override
    public int getCount() {
      return activity.pageLayoutIds.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      View page = null;
      // A layout id of 0 yields a null page and adds nothing to the container.
      int layoutId = activity.pageLayoutIds[toLogicalPosition(position)];
      if (layoutId != 0) {
        page = View.inflate(activity, layoutId, null);
        // The new page is inserted at the container's front (index 0).
        container.addView(page, 0);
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
      // Button and indicator state follow the logical index from toLogicalPosition, not the raw
      // pager position.
      int logicalIndex = toLogicalPosition(selectedPageIndex);

      // The indicator is skipped for a single page, since onCreate hides it in that case.
      if (activity.pageIndicator != null && activity.pageLayoutIds.length > 1) {
        activity.pageIndicator.setCurrentPage(logicalIndex);
      }

      // On the last page only Done is shown. INVISIBLE still reserves layout space, so the button
      // row does not shift between pages.
      boolean lastPage = logicalIndex == activity.pageLayoutIds.length - 1;
      if (activity.doneButton != null) {
        activity.doneButton.setVisibility(lastPage ? View.VISIBLE : View.INVISIBLE);
      }
      if (activity.nextButton != null) {
        activity.nextButton.setVisibility(lastPage ? View.INVISIBLE : View.VISIBLE);
      }
      if (activity.skipButton != null) {
        activity.skipButton.setVisibility(lastPage ? View.INVISIBLE : View.VISIBLE);
      }
    }
  }
}
