/*
 * A plain mutable record of one app's fields, filled in by whoever builds an update request.
 */
package unnamed;

import java.util.UUID;

/** One app in an Omaha request: its id, version, channel (ap), language and ping. */
public class AppRequest {
  public UUID appId;
  public String version;
  public String ap;
  public String lang;
  public int pingValue;
  public boolean updateCheck;
}
