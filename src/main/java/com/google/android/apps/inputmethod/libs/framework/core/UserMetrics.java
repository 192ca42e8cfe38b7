/*
 * Collects input-method usage metrics in one shared instance and forwards them to an analytics
 * wrapper. startTracking must run first to load preferences and set trackerStarted;
 * trackStartInput then opens a session when the editor changes, and nearly every track method does
 * nothing unless both the tracker and the session are started. Key, candidate, commit, delete and
 * option events are counted in aggregatedEvents and sent only when flushMetrics runs: at session
 * end, on a keyboard page change, or once more than 30 minutes have passed since the last flush.
 * Composition timing and character counts feed per-session, per-day and characters-per-minute
 * figures, and the daily counters are persisted in preferences.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import unnamed.Maps;

import java.util.HashMap;
import java.util.Map;

/**
 * UserMetrics defines and logs the user interactions to track the use of IME.
 * Currently, it uses Google Analytics. Events are aggregated and sent to
 * Google Analytics when the metrics are flushed.
 */
public class UserMetrics implements IUserMetrics {

  /**
   * Created when the class loads, so the constructor's tracker lookup happens then rather than on
   * first use.
   */
  private static UserMetrics instance = new UserMetrics();

  private IGoogleAnalyticsWrapper analytics;

  /**
   * Assigned by startTracking; flushMetrics writes the daily counters through it and is only
   * reached once trackerStarted is set, which happens after this assignment.
   */
  private Preferences preferences;

  private boolean trackerStarted;
  private boolean sessionStarted;
  private String versionName = "unknown";
  private String installSource = "unknown";

  private String inputTypeString;

  /**
   * Committed characters since the last trackStartInput, kept whether or not tracking is on, so
   * trackDelete can skip DELETE_RESULT events once nothing committed remains.
   */
  private int committedCharacters;
  /**
   * Uptime of the last flush or session start, compared against the 30-minute limit in
   * trackFinishInput.
   */
  private long lastActivityTime;

  /**
   * Path of the last reported keyboard page; set to null on each new session so the first keyboard
   * switch always reports.
   */
  private String currentPageKey;

  private int sessionCharacterCount;
  private boolean composing;
  private long composingStartTime;
  private int composingCharacterCount;

  /**
   * Sum in milliseconds of valid composition times only, paired with compositionCount and
   * cpmCharacterCount until reportCompositionStats resets all three.
   */
  private int compositionTimeTotal;
  private int compositionCount;
  private int cpmCharacterCount;
  private int dayTotalCharacters;
  /**
   * Wall-clock milliseconds at which the current day window began.
   */
  private long lastDayTime;

  /**
   * Keyed by UserMetricsEvent, whose equality uses the joined category/action/label string, so
   * repeats of one triple add to a single count.
   */
  private final HashMap<UserMetricsEvent, Integer> aggregatedEvents;

  private Action lastKeyAction; // null after navigation keys and hard key events

  /**
   * Package of the editor that opened the session, "default" when there was none; null after
   * stopTracking, so a later trackStartInput with a non-null package and non-zero input type opens
   * a new session.
   */
  private String editorPackage;

  /** Private constructor to prevent instantiation with "new" operator. */
  private UserMetrics() {
    analytics = GoogleAnalyticsWrapper.getTracker();
    aggregatedEvents = Maps.newHashMap();
    editorPackage = "default";
  }

  /** @return Current UserMetrics instance. */
  public static UserMetrics getUserMetrics() {
    return instance;
  }

  /**
   * Gets the version name of the given Context.
   */
  private static String getVersionName(Context context) {
    // Any exception from the package manager, or a null name, yields "unknown".
    String versionName = null;
    try {
      versionName = context.getPackageManager().getPackageInfo(
          context.getPackageName(), 0).versionName;
    } catch (Exception e) {
      // There is no version found.
    }
    return versionName == null ? "unknown" : versionName;
  }

  /**
   * Gets the install source of the given Context.
   */
  private static String getInstallSource(Context context) {
    String installSource = null;
    try {
      installSource = context.getPackageManager().getInstallerPackageName(
          context.getPackageName());
    } catch (Exception e) {
      // There is no installer found.
    }
    return installSource == null ? "unknown" : installSource;
  }

  /**
   * Gets the version code of the given Context.
   */
  private static int getVersionCode(Context context) {
    int versionCode = 0;
    try {
      versionCode = context.getPackageManager().getPackageInfo(
          context.getPackageName(), 0).versionCode;
    } catch (Exception e) {
      // There is no version found.
    }
    return versionCode;
  }

  public void setGoogleAnalyticsWrapper(IGoogleAnalyticsWrapper analytics) {
    this.analytics = analytics;
  }

  public boolean isTrackerStarted() {
    return trackerStarted;
  }

  public boolean isSessionStarted() {
    return sessionStarted;
  }

  public int getAggregatedEventCount() {
    return aggregatedEvents.size();
  }

  @Override
  public synchronized void startTracking(Context context) {
    // Version name and install source are refreshed on every call, but the analytics context,
    // product version and saved day counters load only on the first start; without a saved time
    // the day window starts now.
    if (context == null) {
      // No tracking if there is no context.
      Logger.e("Context cannot be null.");
    } else {
      preferences = Preferences.get(context);
      versionName = getVersionName(context);
      installSource = getInstallSource(context);
      if (!trackerStarted) {
        analytics.setContext(context);
        int versionCode = getVersionCode(context);
        analytics.setProductVersion("IME", String.valueOf(versionCode));
        trackerStarted = true;
        sessionStarted = false;
        dayTotalCharacters = preferences.getInt("day_total_characters", 0);
        lastDayTime = preferences.getLong("last_day_time", System.currentTimeMillis());
      }
    }
  }

  @Override
  public synchronized void stopTracking() {
    if (trackerStarted) {
      // Flushing with endOfSession sends the session totals and clears sessionStarted before the
      // analytics session is stopped.
      if (sessionStarted) {
        flushMetrics(true);
        trackFinishInput();
        analytics.stopSession();
      }
      trackerStarted = false;
      editorPackage = null;
    }
  }

  private synchronized void startSession(EditorInfo targetInfo) {
    currentPageKey = null;
    // A null EditorInfo gives the "default" package, which the next non-null editor with a
    // non-zero input type will differ from.
    editorPackage = (targetInfo == null) ? "default" : targetInfo.packageName;
    analytics.startNewSession();
    analytics.setCustomVar(2, "VersionName", versionName, 2);
    analytics.setCustomVar(4, "InstallSource", installSource, 2);
    // Sends a dummy event at the start of the session.
    analytics.trackEvent("", "", "", 0);
    // Restarts the 30-minute flush timer and the per-session character count.
    lastActivityTime = SystemClock.uptimeMillis();
    sessionCharacterCount = 0;
  }

  @Override
  public synchronized void trackStartInput(EditorInfo editorInfo) {
    committedCharacters = 0;
    inputTypeString = EditorInfoUtil.getInputTypeString(editorInfo);
    // Without a tracker only the session count is reset. Otherwise a new session opens when
    // editorInfo is null, or when its input type is non-zero and its package differs from the
    // session's: moving to another app's text field flushes the old session and starts a new one,
    // while further fields in the same app keep it.
    if (!trackerStarted) {
      sessionCharacterCount = 0;
    } else if ((editorInfo == null)
        || ((editorInfo.inputType != 0)
            && !TextUtils.equals(editorInfo.packageName, editorPackage))) {
      if (sessionStarted) {
        flushMetrics(true);
      }
      startSession(editorInfo);
      sessionStarted = true;
      lastKeyAction = null;
    }
  }

  @Override
  public synchronized void trackFinishInput() {
    if (trackerStarted && sessionStarted) {
      // The limit is 1,800,000 ms of uptime since the last flush or session start.
      if ((SystemClock.uptimeMillis() - lastActivityTime) > 1000 * 60 * 30) {
        // Flushes non-session metrics after 30 minutes without a flush.
        flushMetrics(false);
      }
      trackStopComposing();
    }
  }

  /**
   * Sends each aggregated event once, with its count as the value, then clears the map so counts
   * restart from zero.
   */
  private synchronized void flushMetrics(boolean endOfSession) {
    lastActivityTime = SystemClock.uptimeMillis();
    for (Map.Entry<UserMetricsEvent, Integer> metrics : aggregatedEvents.entrySet()) {
      analytics.trackEvent(metrics.getKey().category, metrics.getKey().action,
          metrics.getKey().label, metrics.getValue());
    }
    aggregatedEvents.clear();
    long currentTime = System.currentTimeMillis();
    long deltaTime = currentTime - lastDayTime;
    // After more than 86,400,000 ms of wall time, the count is scaled to one day: 3000 characters
    // over 36 hours (129,600,000 ms) gives 3000 * 86,400,000 / 129,600,000 = 2000. The long
    // constant keeps the product from overflowing int.
    if (deltaTime > 1000 * 60 * 60 * 24) {
      // Tracks character counts for one day
      long perDayCount = (dayTotalCharacters * (1000L * 60 * 60 * 24)) / deltaTime;
      analytics.trackEvent("IME", "Characters", "Day", (int) perDayCount);
      dayTotalCharacters = 0;
      lastDayTime = currentTime;
      preferences.putLong("last_day_time", lastDayTime);
    }
    // Saved on every flush so the running day count survives a process restart.
    preferences.putInt("day_total_characters", dayTotalCharacters);
    // Clearing sessionStarted makes the gated track methods ignore events until trackStartInput
    // opens a new session.
    if (endOfSession) {
      analytics.trackEvent("IME", "Characters", "Session", sessionCharacterCount);
      // Sends a dummy event at the end of the session.
      analytics.trackEvent("", "", "", 0);
      sessionStarted = false;
    }
  }

  @Override
  public synchronized void trackSwitchKeyboardWithState(InputBundle inputBundle, int state) {
    if (trackerStarted && sessionStarted) {
      // Any open composition is closed first so its time counts toward the page being left.
      trackStopComposing();
      // Builds a key such as "/<language>/<id>/<keyboard type>", with "_<state>" appended only
      // when the state string is non-empty.
      StringBuilder keyboardPathBuilder = new StringBuilder("/");
      keyboardPathBuilder.append(inputBundle.getLanguage());
      keyboardPathBuilder.append("/");
      keyboardPathBuilder.append(inputBundle.getId());
      keyboardPathBuilder.append("/");
      keyboardPathBuilder.append(inputBundle.getCurrentKeyboardType().toString());
      String stateString = KeyboardState.getStringFromState(state, "_");
      if (!TextUtils.isEmpty(stateString)) {
        keyboardPathBuilder.append("_").append(stateString);
      }
      String keyboardPathKey = keyboardPathBuilder.toString();
      // Stats, flush, input-type variable and page view are sent only when the page key changes,
      // so repeated switches to the same page report nothing.
      if (!keyboardPathKey.equals(currentPageKey)) {
        reportCompositionStats();
        currentPageKey = keyboardPathKey;
        flushMetrics(false);
        analytics.setCustomVar(3, "InputType", inputTypeString, 3);
        analytics.trackPageView(keyboardPathKey);
      }
    }
  }

  /**
   * The first occurrence of a triple stores 1; later ones add one to the stored count.
   */
  private synchronized void recordEvent(String category, String action, String label) {
    UserMetricsEvent event = new UserMetricsEvent(category, action, label);
    if (!aggregatedEvents.containsKey(event)) {
      aggregatedEvents.put(event, 1);
    } else {
      int count = aggregatedEvents.get(event);
      aggregatedEvents.put(event, count + 1);
    }
  }

  /**
   * Gets the action name from a Action.
   */
  private static String actionName(Action action) {
    return action.toString();
  }

  /**
   * Gets the key category from a {@code KeyData}.
   */
  private static String keyCategory(KeyData keyData) {
    // The listed keys are reported by their key name; any other key is "Func" when it carries no
    // data, "Decode" for a DECODE intention, and "Commit" otherwise.
    switch (keyData.keyCode) {
      case KeyEvent.KEYCODE_BACK:
      case KeyEvent.KEYCODE_DPAD_UP:
      case KeyEvent.KEYCODE_DPAD_DOWN:
      case KeyEvent.KEYCODE_DPAD_LEFT:
      case KeyEvent.KEYCODE_DPAD_RIGHT:
      case KeyEvent.KEYCODE_DPAD_CENTER:
      case KeyEvent.KEYCODE_SHIFT_LEFT:
      case KeyEvent.KEYCODE_SHIFT_RIGHT:
      case KeyEvent.KEYCODE_SPACE:
      case KeyEvent.KEYCODE_SYM:
      case KeyEvent.KEYCODE_ENTER:
      case KeyEvent.KEYCODE_DEL:
        return KeyEventUtil.keyNameFromCode(keyData.keyCode);
      default:
        if (keyData.data == null) {
          return "Func";
        } else if (keyData.intention == KeyData.Intention.DECODE) {
          return "Decode";
        } else {
          return "Commit";
        }
    }
  }

  @Override
  public synchronized void trackSoftKeyEvent(KeyData keyData) {
    if (trackerStarted && sessionStarted) {
      // Negative key codes and codes 92 and 93 are counted under "CustomizedKey", with the key
      // name as action and String data as label, or an empty label for other data.
      if ((keyData.keyCode < 0)
          || (keyData.keyCode == 92)
          || (keyData.keyCode == 93)) {
        String label = KeyEventUtil.keyNameFromCode(keyData.keyCode);
        String param = keyData.data instanceof String ? (String) keyData.data : "";
        recordEvent("CustomizedKey", label, TextUtils.isEmpty(param) ? "" : param);
      } else {
        String action = actionName(keyData.action);
        String category = keyCategory(keyData);
        recordEvent("SoftKey", action, category);
        // A delete that follows a non-PRESS action is counted a second time with the label
        // "<category>_AFTER_<previous action>".
        if (keyData.keyCode == KeyEvent.KEYCODE_DEL && lastKeyAction != null
            && lastKeyAction != Action.PRESS) {
          recordEvent("SoftKey", action, category + "_AFTER_" + lastKeyAction.toString());
        }
      }
      // Navigation keys clear lastKeyAction so a following delete is not tagged with their action.
      switch (keyData.keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_DPAD_CENTER:
          lastKeyAction = null;
          break;
        default:
          lastKeyAction = keyData.action;
          break;
      }
    }
  }

  @Override
  public synchronized void trackHardKeyEvent(KeyData keyData) {
    if (trackerStarted && sessionStarted) {
      // Hard keys are always recorded as a PRESS action.
      recordEvent("HardKey", actionName(Action.PRESS), keyCategory(keyData));
      lastKeyAction = null;
    }
  }

  @Override
  public synchronized void trackSelectCandidate(Candidate candidate, CandidateType candidateType,
      int candidateIndex, boolean prediction) {
    if (trackerStarted && sessionStarted) {
      String action;
      switch (candidateType) {
        case TEXT:
          action = "SelectCandidate";
          break;
        case READING:
          action = "SelectReading";
          break;
        case PREDICT:
          action = "SelectPredict";
          break;
        default:
          action = null;
          break;
      }
      // Candidate types other than TEXT, READING and PREDICT are not recorded.
      if (action == null) {
        return;
      }
      // The label is the 1-based position for the first ten candidates, with "d" appended for
      // predictions: index 0 with prediction gives "1d", and index 10 or more gives "Other".
      recordEvent("IME", action,
          (candidateIndex < 10) ? (String.valueOf(candidateIndex + 1) + (prediction ? "d" : ""))
              : "Other");
    }
  }

  /**
   * Gets the string name for a commit reason.
   */
  private static String commitReasonName(CommitReason reason) {
    return reason.toString();
  }

  @Override
  public synchronized void trackCommitText(CommitReason commitReason, int sourceLength,
      int targetLength) {
    committedCharacters += targetLength;
    if (trackerStarted && sessionStarted) {
      recordEvent("IME", "Commit", commitReasonName(commitReason));
      recordEvent("IME", "CommitSourceLen", String.valueOf(sourceLength));
      recordEvent("IME", "CommitTargetLen", String.valueOf(targetLength));
    }
  }

  /**
   * Gets the string name for a finish reason.
   */
  private static String finishReasonName(FinishReason reason) {
    return reason.toString();
  }

  @Override
  public synchronized void trackFinishReason(FinishReason finishReason) {
    if (trackerStarted && sessionStarted) {
      recordEvent("IME", "ComposingFinish", finishReasonName(finishReason));
    }
  }

  /**
   * Gets the string name for a delete type.
   */
  private static String deleteTypeName(DeleteType deleteType) {
    return deleteType.toString();
  }

  @Override
  public synchronized void trackDelete(DeleteType deleteType) {
    // A DELETE_RESULT uses up one committed character and is dropped when none remain; other
    // delete types are always recorded.
    if (deleteType == DeleteType.DELETE_RESULT) {
      if (committedCharacters > 0) {
        committedCharacters--;
      } else {
        return;
      }
    }
    if (trackerStarted && sessionStarted) {
      recordEvent("IME", deleteTypeName(deleteType), "");
    }
  }

  @Override
  public synchronized void trackBooleanOptionChange(String key, boolean value) {
    if (trackerStarted && sessionStarted) {
      recordEvent("Options", value ? "Check" : "Uncheck", key);
    }
  }

  @Override
  public synchronized void trackStringOptionChange(String key, String value) {
    if (trackerStarted && sessionStarted) {
      recordEvent("Options", key, value);
    }
  }

  @Override
  public synchronized void trackCandidateSelectionTimes(int times) {
    if (trackerStarted && sessionStarted) {
      recordEvent("IME", "CandSelTimes", String.valueOf(times));
    }
  }

  @Override
  public synchronized void trackStartComposing() {
    if (trackerStarted && sessionStarted) {
      // Repeated calls keep the first start time until trackStopComposing ends the composition.
      if (!composing) {
        composing = true;
        composingStartTime = SystemClock.uptimeMillis();
        composingCharacterCount = 0;
      }
    }
  }

  @Override
  public synchronized void trackInputCharacters(int characters) {
    if (trackerStarted && sessionStarted) {
      if (!composing) {
        // Input that arrives without an explicit start opens a composition, so its time is
        // measured.
        trackStartComposing();
      }
      sessionCharacterCount += characters;
      dayTotalCharacters += characters;
      cpmCharacterCount += characters;
      composingCharacterCount += characters;
    }
  }

  @Override
  public synchronized void trackStopComposing() {
    if (trackerStarted && sessionStarted) {
      if (composing) {
        composing = false;
        int compositionTime = (int) (SystemClock.uptimeMillis() - composingStartTime);
        // A composition counts only with at least one character and a time strictly between 500 ms
        // and 600,000 ms; otherwise its characters are removed from the characters-per-minute
        // count so that figure covers only timed compositions.
        if ((composingCharacterCount > 0) && (compositionTime < 1000 * 60 * 10)
            && (compositionTime > 500)) {
          this.compositionTimeTotal += compositionTime;
          ++compositionCount;
        } else {
          // Don't count invalid compositions.
          cpmCharacterCount -= composingCharacterCount;
        }
        composingCharacterCount = 0;
        // Stats are sent in batches of ten valid compositions, besides on page changes, so the
        // count never goes above ten.
        if (compositionCount == 10) {
          reportCompositionStats();
        }
      }
    }
  }

  /**
   * Sends the average composition time in whole seconds and characters per minute. For 10
   * compositions totalling 50,000 ms with 400 characters: 50,000 / 10 / 1000 = 5, and 400 * 60,000
   * / 50,000 = 480. The time total is above zero whenever the count is, since each valid
   * composition adds more than 500 ms.
   */
  private synchronized void reportCompositionStats() {
    if (compositionCount > 0) {
      analytics.trackEvent("IME", "Time", "Session", (int)
          ((compositionTimeTotal / compositionCount) / 1000));
      analytics.trackEvent("IME", "Time", "CPM",
          (int) ((cpmCharacterCount * (1000L * 60)) / compositionTimeTotal));
      compositionTimeTotal = 0;
      compositionCount = 0;
      cpmCharacterCount = 0;
    }
  }
}
