// Stand-in for the Android TV dialog library's detail-pane arguments. Own code, written from its
// caller (AbstractTVPreferenceActivity).
package unnamed;

import android.net.Uri;
import android.os.Bundle;

/** The arguments of a {@link DetailFragment}. */
public final class ArgumentsBuilder {
  private ArgumentsBuilder() {}

  public static Bundle createArguments(String title, String breadcrumb, String description,
      int iconResourceId, Uri iconUri, int iconBackgroundColor) {
    Bundle arguments = new Bundle();
    arguments.putString("title", title);
    arguments.putString("breadcrumb", breadcrumb);
    arguments.putString("description", description);
    arguments.putInt("iconResourceId", iconResourceId);
    arguments.putParcelable("iconUri", iconUri);
    arguments.putInt("iconBackground", iconBackgroundColor);
    return arguments;
  }
}
