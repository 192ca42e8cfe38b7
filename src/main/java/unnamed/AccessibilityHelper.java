/*
 * One process-wide helper per application context: reset snapshots the accessibility manager's
 * state, and announcements are sent through that manager; every spoken path (announce,
 * displayMessage, log) ends in the same CharSequence announce, which sends nothing if
 * accessibility was off at the last reset.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.EditorInfo;

/**
 * The accessibility state the keyboard adapts to (is a screen reader on, does the user explore
 * by touch), and spoken announcements of what the keyboard does.
 */
public final class AccessibilityHelper {
  /**
   * Replaced when asked for with a different application context, so only the latest context's
   * helper is kept.
   */
  private static AccessibilityHelper instance;

  private final Context context;
  private final AccessibilityManager manager;
  /** Whether accessibility services are on; {@link #enabled} is the same. */
  public boolean accessibilityEnabled;
  public boolean enabled;
  /** Whether the user explores the screen by touch. */
  public boolean touchExplorationEnabled;
  /** The editor and the keyboard's input view of the current input session, if any. */
  public EditorInfo editorInfo;
  public View inputView;

  private AccessibilityHelper(Context context) {
    this.context = context;
    manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    reset();
  }

  /**
   * Synchronized so concurrent callers share one instance rather than each building its own.
   */
  public static synchronized AccessibilityHelper getInstance(Context context) {
    Context appContext = context.getApplicationContext();
    // Some contexts have no application context; the given one is used instead.
    if (appContext == null) {
      appContext = context;
    }
    if (instance == null || instance.context != appContext) {
      instance = new AccessibilityHelper(appContext);
    }
    return instance;
  }

  /** Reads the accessibility state again; called when an input session starts. */
  public void reset() {
    // A null manager counts as disabled, and the && keeps isTouchExplorationEnabled from being
    // called on it.
    accessibilityEnabled = manager != null && manager.isEnabled();
    enabled = accessibilityEnabled;
    touchExplorationEnabled = accessibilityEnabled && manager.isTouchExplorationEnabled();
  }

  public boolean isAccessibilityEnabled() {
    return accessibilityEnabled;
  }

  public void announce(int resId) {
    announce(context.getString(resId));
  }

  public void announce(String text) {
    announce(text, 1, 0);
  }

  /**
   * Has a screen reader speak {@code text}. Callers pass (1, 0) for {@code priority} and
   * {@code delay}; the announcement is sent at once.
   */
  public void announce(CharSequence text, int priority, int delay) {
    // The state checked is the snapshot from the last reset, not the manager's live state; null or
    // empty text sends nothing.
    if (!accessibilityEnabled || text == null || text.length() == 0) {
      return;
    }
    AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
    event.setPackageName(context.getPackageName());
    event.setClassName(getClass().getName());
    event.getText().add(text);
    manager.sendAccessibilityEvent(event);
  }

  /** Shows a message to a screen reader user, by announcing it. */
  public void displayMessage(String text, int priority, int delay) {
    announce(text, priority, delay);
  }

  /** Speaks text the user has entered, e.g. a committed word. */
  public void log(CharSequence text, int priority, int delay) {
    announce(text, priority, delay);
  }

  /** Moves the screen reader's attention to {@code view}, e.g. the key under the finger. */
  public void attach(View view) {
    if (accessibilityEnabled) {
      // Sent only if accessibility was on at the last reset; the view then reports a hover entry
      // to accessibility services.
      view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
    }
  }

  /** Makes {@code view}, e.g. a button of the keyboard's side frame, reachable by screen readers. */
  public static void setupAccessibility(View view) {
    view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
  }
}
