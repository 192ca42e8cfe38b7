/*
 * logFormatted fills in its one argument and passes the result to logMessage at DEFAULT level,
 * which appends the source and picks error or warning.
 */
package unnamed;

/** Writes a message with where it comes from (class, method, line, file) to the app's log. */
public final class LogHelper {
  private LogHelper() {}

  public static void logMessage(LogLevels level, String message, String className,
      String methodName, char line, String fileName, ClassLogger logger) {
    String text = String.format("%s (%s.%s, %s:%d)", message, className.replace('/', '.'),
        methodName, fileName, (int) line);
    if (level == LogLevels.ERROR || logger.error) {
      Logger.error("%s", text);
    } else {
      Logger.warn("%s", text);
    }
  }

  public static void logFormatted(ClassLogger logger, String format, Object arg,
      String className, String methodName, char line, String fileName) {
    logMessage(LogLevels.DEFAULT, String.format(format, arg), className, methodName, line,
        fileName, logger);
  }
}
