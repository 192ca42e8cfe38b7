package unnamed;

import android.os.Bundle;

/** Stand-in for the Play services API client's connection callbacks (see {@link ApiClient}). */
public interface ConnectionCallbacks {
  void onConnected(Bundle connectionHint);

  void onConnectionSuspended(int cause);
}
