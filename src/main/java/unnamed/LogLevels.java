/*
 * ERROR always logs as an error; DEFAULT leaves the choice to the logger's error flag.
 */
package unnamed;

/** Levels of {@link LogHelper#logMessage}. */
public enum LogLevels {
  DEFAULT,
  ERROR
}
