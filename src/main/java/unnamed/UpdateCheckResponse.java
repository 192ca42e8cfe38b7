/*
 * Plain holder filled while a response is read: version stays null until it is set, and packages
 * is appended to.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** An app's update check in an Omaha response: the version offered and its packages. */
public class UpdateCheckResponse {
  public String version;
  public final List<PackageResponse> packages = new ArrayList<>();
}
