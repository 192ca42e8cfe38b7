/*
 * A plain mutable record of one app's part of an update response.
 */
package unnamed;

import java.util.UUID;

/** One app in an Omaha response: its id, status and update check. */
public class AppResponse {
  public UUID appId;
  public String status;
  public UpdateCheckResponse updateCheck;
}
