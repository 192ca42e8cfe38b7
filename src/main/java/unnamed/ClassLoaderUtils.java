/*
 * Loads classes and builds instances by name through reflection, and answers thread and storage
 * questions. newInstance goes through loadClass and returns null after logging on any failure, so
 * callers check the result instead of catching. The other methods wrap Looper, Build.VERSION and
 * UserManager. isUserUnlocked and its two aliases tell whether credential-protected data can be
 * read, and getStorageContext picks the device-protected context on N and later.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.os.UserManager;

import java.lang.reflect.Constructor;

/**
 * Creates the classes that definitions name (IMEs, keyboards, processors), and tells which thread
 * and which user state the code runs in.
 */
public final class ClassLoaderUtils {
  private ClassLoaderUtils() {}

  /** Loads {@code className}, or returns null (and logs) if it cannot be found. */
  public static Class<?> loadClass(ClassLoader loader, String className) {
    try {
      // Passing true runs the class's static initializers now; an error thrown from them is not a
      // ClassNotFoundException and is not caught here.
      return Class.forName(className, true, loader);
    } catch (ClassNotFoundException e) {
      Logger.error("Class not found: %s", className);
      return null;
    }
  }

  /**
   * Creates an instance of {@code className} through its public constructor that takes
   * {@code args}, or returns null (and logs) if that fails.
   */
  public static Object newInstance(ClassLoader loader, String className, Object... args) {
    // A null name gives null at once, with no lookup and no log line.
    Class<?> cls = className == null ? null : loadClass(loader, className);
    if (cls == null) {
      return null;
    }
    // Only public constructors are seen, and they are matched by argument count alone, in the
    // order getConstructors returns them. An argument of the wrong type makes newInstance throw,
    // which is swallowed, and the next candidate with the same count is tried. For example, with
    // public constructors taking a String and a Context, a call with one Context ends up with the
    // Context one.
    for (Constructor<?> constructor : cls.getConstructors()) {
      if (constructor.getParameterTypes().length == args.length) {
        try {
          return constructor.newInstance(args);
        } catch (Exception e) {
          // Tries the next constructor with as many parameters, if any.
        }
      }
    }
    Logger.error("Failed to create an instance of %s", className);
    return null;
  }

  /** Same as {@link #newInstance}. */
  public static Object createInstance(ClassLoader loader, String className, Object... args) {
    return newInstance(loader, className, args);
  }

  public static String getResourceName(Context context, int resId) {
    return ComponentUtils.getResourceName(context, resId);
  }

  /** The bare name of a layout resource, e.g. "keyboard_qwerty". */
  public static String getLayoutName(Context context, int resId) {
    return ComponentUtils.getResourceLabel(context, resId);
  }

  public static boolean isMainThread() {
    // Looper.myLooper() is null on a thread without a looper, so such a thread compares unequal
    // and gets false.
    return Looper.myLooper() == Looper.getMainLooper();
  }

  public static boolean isOnMainThread() {
    return isMainThread();
  }

  /** Throws IllegalStateException when not called on the main thread. */
  public static void assertMainThread() {
    if (!isMainThread()) {
      throw new IllegalStateException("Must be called on the main thread");
    }
  }

  public static boolean isAtLeastNougatMr1() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
  }

  /**
   * Whether the user's credential-protected storage (preferences, dictionaries) is unlocked; it is
   * not during direct boot.
   */
  public static boolean isUserUnlocked(Context context) {
    // Direct boot exists only from N on, so earlier versions always count as unlocked and never
    // touch UserManager.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.N
        || context.getSystemService(UserManager.class).isUserUnlocked();
  }

  /** Whether the features that load the user's data can run now; see {@link #isUserUnlocked}. */
  public static boolean isLoaderAvailable(Context context) {
    return isUserUnlocked(context);
  }

  /** Whether the features that need the user's data are supported now. */
  public static boolean isSupported(Context context) {
    return isUserUnlocked(context);
  }

  /** The context to keep files in that must also be reachable during direct boot. */
  public static Context getStorageContext(Context context) {
    // Before N there is no device-protected storage, so the given context comes back as it is.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
        ? context.createDeviceProtectedStorageContext() : context;
  }
}
