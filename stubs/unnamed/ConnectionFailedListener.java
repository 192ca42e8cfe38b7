package unnamed;

import com.google.android.gms.common.ConnectionResult;

/** Stand-in for the Play services API client's connection-failure listener. */
public interface ConnectionFailedListener {
  void onConnectionFailed(ConnectionResult connectionResult);
}
