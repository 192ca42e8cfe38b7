/*
 * Holds a class name and an error flag; atError builds a new instance instead of changing this
 * one, so a shared logger keeps its level.
 */
package unnamed;

/** A logger named after the class it logs for; {@link LogHelper} writes through it. */
public final class ClassLogger {
  final String className;
  final boolean error;

  private ClassLogger(String className, boolean error) {
    this.className = className;
    this.error = error;
  }

  public static ClassLogger forClassName(String className) {
    return new ClassLogger(className, false);
  }

  /** The same logger, writing errors. */
  public ClassLogger atError() {
    return new ClassLogger(className, true);
  }
}
