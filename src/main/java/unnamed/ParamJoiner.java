/*
 * Builds a URL string from a QueryUrl's server, query and parameters, using a separator fixed when
 * the joiner is created.
 */
package unnamed;

/** Joins a {@link QueryUrl} into a URL: server?query, then each parameter after the separator. */
public class ParamJoiner {
  private final String separator;

  private ParamJoiner(String separator) {
    this.separator = separator;
  }

  public static ParamJoiner on(String separator) {
    return new ParamJoiner(separator);
  }

  /**
   * Returns the same joiner, since there is nothing to configure.
   */
  public ParamJoiner build() {
    return this;
  }

  public String join(QueryUrl url) {
    // The separator goes before every parameter: server s, query q, params [a, b] and separator
    // "&" give "s?q&a&b".
    StringBuilder builder = new StringBuilder(url.server).append('?').append(url.query);
    for (Object param : url.params) {
      builder.append(separator).append(param);
    }
    return builder.toString();
  }
}
