package unnamed;

import android.content.Context;
import android.os.Handler;

import java.util.List;

/**
 * Stand-in for the Play services API client (a host service). The services it reaches are the
 * in-process stand-ins (e.g. FeedbackApi), so connecting always succeeds; as on a device, the
 * connection callbacks run on the main thread after connect() has returned.
 */
public class ApiClient {
  private final Handler handler;
  private final List<ConnectionCallbacks> connectionCallbacks;
  private final Runnable connection = this::onConnected;
  private boolean connecting;
  private boolean connected;

  ApiClient(Context context, List<ConnectionCallbacks> connectionCallbacks) {
    this.handler = new Handler(context.getMainLooper());
    this.connectionCallbacks = connectionCallbacks;
  }

  public void connect() {
    if (!connected && !connecting) {
      connecting = true;
      handler.post(connection);
    }
  }

  public void disconnect() {
    handler.removeCallbacks(connection);
    connecting = false;
    connected = false;
  }

  public boolean isConnected() {
    return connected;
  }

  public boolean isConnecting() {
    return connecting;
  }

  private void onConnected() {
    connecting = false;
    connected = true;
    for (ConnectionCallbacks callbacks : connectionCallbacks) {
      callbacks.onConnected(null);
    }
  }
}
