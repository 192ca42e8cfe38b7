/*
 * Adds nothing to Logger and cannot be instantiated; its static calls are Logger's.
 */
package unnamed;

/**
 * The name some of the app's code logs through; it offers the same calls as {@link Logger}, e.g.
 * {@code DebugLog.log(e, "Failed to load %s", name)}.
 */
public final class DebugLog extends Logger {
  private DebugLog() {}
}
