/*
 * Event kinds that the theme selector and builder log, one constant each.
 */
package unnamed;

/** What the theme screens report to {@link MetricsLogger}. */
public enum ThemeMetricsType {
  SELECTOR_ACTIVITY_CREATED,
  SELECTED,
  BUILDER_ACTIVITY_CREATED,
  CREATED,
  EDITED,
  DELETED,
  KEY_BORDER_OPTION_CHANGED
}
