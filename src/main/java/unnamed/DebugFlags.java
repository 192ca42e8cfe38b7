/*
 * Public static switches, all false by default and grouped under shared comments. They are plain
 * fields with no volatile and no locking, so a change made on one thread is only sure to be seen
 * on another after some synchronizing step. Set them before the code that reads them starts.
 */
package unnamed;

/**
 * Switches for debugging aids: extra logging, timing logs, strict checks. All are off in a
 * release build; a developer or a test may turn one on before the code that reads it runs.
 */
public final class DebugFlags {
  /** General debug checks and logs. */
  public static boolean DEBUG = false;
  public static boolean debug = false;
  public static boolean enabled = false;
  public static boolean debugEnabled = false;
  public static boolean developerMode = false;
  /** Detailed logs. */
  public static boolean DEBUG_FLAG = false;
  public static boolean DEBUG_LOG = false;
  public static boolean debugLogging = false;
  public static boolean loggingEnabled = false;
  /** Timing logs of loading and decoding. */
  public static boolean TIMING_LOG = false;
  public static boolean timingEnabled = false;
  public static boolean profiling = false;
  /** Strict mode checks. */
  public static boolean STRICT_MODE = false;
  /** Throw on errors that are otherwise logged and skipped. */
  public static boolean crashOnError = false;

  private DebugFlags() {}
}
