/*
 * Wraps the system InputMethodManager for this app's package. It does one cached lookup of this
 * input method's info, shared by all helpers, and uncached queries of enabled input methods and
 * subtypes. Matching is by package name, so every input method in this package counts as this
 * app's. getInputMethodInfo looks again only after clearCache.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.inputmethodservice.InputMethodService;
import android.os.IBinder;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import java.util.List;

/**
 * This app's input method as the system sees it: whether it is enabled, its subtypes, the other
 * enabled input methods, and the system's switching and picker ({@link #settingsHost}).
 */
public final class InputMethodHelper {
  /** This app's input method, looked up once until the cache is cleared. */
  private static InputMethodInfo cachedInfo;

  private final Context context;
  /**
   * Public, so callers may use the manager for calls this class doesn't wrap.
   */
  public final InputMethodManager settingsHost;

  public InputMethodHelper(Context context) {
    this.context = context;
    settingsHost = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
  }

  /** Forgets what was looked up, as the enabled input methods may have changed. */
  public static synchronized void clearCache() {
    cachedInfo = null;
  }

  /** This app's input method, or null if the system does not list it. */
  public InputMethodInfo getInputMethodInfo() {
    // Locks on the class, the same monitor clearCache uses, so a clear can't interleave with a
    // lookup.
    synchronized (InputMethodHelper.class) {
      if (cachedInfo == null) {
        // The loop doesn't stop at a match, so with several input methods in this package the last
        // listed one is cached; with none, the cache stays null and the next call looks again.
        for (InputMethodInfo info : settingsHost.getInputMethodList()) {
          if (info.getPackageName().equals(context.getPackageName())) {
            cachedInfo = info;
          }
        }
      }
      return cachedInfo;
    }
  }

  /** Whether the user has enabled this app's input method. */
  public boolean isEnabled() {
    // Queried fresh each time, unlike the cached info, so it reflects the user enabling or
    // disabling the input method.
    for (InputMethodInfo info : settingsHost.getEnabledInputMethodList()) {
      if (info.getPackageName().equals(context.getPackageName())) {
        return true;
      }
    }
    return false;
  }

  public InputMethodSubtype getCurrentSubtype() {
    return settingsHost.getCurrentInputMethodSubtype();
  }

  public List<InputMethodSubtype> getEnabledSubtypes(InputMethodInfo info) {
    // Passing true asks the system to include implicitly enabled subtypes too.
    return settingsHost.getEnabledInputMethodSubtypeList(info, true);
  }

  public boolean hasMultipleEnabledImes() {
    // This app's own input method counts, so 2 means this one plus one other when this one is
    // enabled.
    return settingsHost.getEnabledInputMethodList().size() > 1;
  }

  /**
   * Whether another enabled input method is one of the system's whose package starts with the
   * prefix (any, for null).
   */
  public boolean isSystemImeFilter(String packagePrefix) {
    for (InputMethodInfo info : settingsHost.getEnabledInputMethodList()) {
      String packageName = info.getPackageName();
      if (!packageName.equals(context.getPackageName())
          && (packagePrefix == null || packageName.startsWith(packagePrefix))
          && (info.getServiceInfo().applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
        return true;
      }
    }
    return false;
  }

  /** The token of this input method's window, when the helper belongs to the service. */
  public IBinder getImeToken() {
    // getWindow() gives the service's dialog, whose window attributes carry the token; any other
    // context gives null.
    return context instanceof InputMethodService
        ? ((InputMethodService) context).getWindow().getWindow().getAttributes().token : null;
  }

  public void showInputMethodPicker() {
    settingsHost.showInputMethodPicker();
  }
}
