/*
 * Plain holder of three values set once in the constructor; its package-private fields are read
 * directly within the package.
 */
package unnamed;

/** A server address with a query and its further parameters, for {@link ParamJoiner}. */
public class QueryUrl {
  final Object[] params;
  final String server;
  final String query;

  public QueryUrl(Object[] params, String server, String query) {
    this.params = params;
    this.server = server;
    this.query = query;
  }
}
