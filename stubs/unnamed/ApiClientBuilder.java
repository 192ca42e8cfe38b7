package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play services API client's builder: collects the listeners of the
 * {@link ApiClient} it builds.
 */
public class ApiClientBuilder {
  public final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
  public final List<ConnectionFailedListener> connectionFailedListeners = new ArrayList<>();
  private final Context context;

  public ApiClientBuilder(Context context) {
    this.context = context;
  }

  /** Each API is served in this process by its stand-in (e.g. FeedbackApi): none needs setup. */
  public ApiClientBuilder addApi(String api) {
    return this;
  }

  /**
   * Failure listeners never reach the client, unlike Play services, which calls them when
   * connecting fails.
   */
  public ApiClient build() {
    return new ApiClient(context, connectionCallbacks);
  }
}
