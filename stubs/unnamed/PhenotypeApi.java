package unnamed;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.phenotype.Configurations;
import com.google.android.gms.phenotype.Flag;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Play services' Phenotype API (a host service). It holds, on this device, the
 * packages registered with their log sources, the flags the experiment server serves to each
 * package ({@link #serve}, the server's side), and the snapshot each package last committed.
 * Calls are answered at once.
 */
public class PhenotypeApi {
  /** Broadcast to the package when new flags are served for it. */
  public static final String ACTION_UPDATE = "unnamed.PhenotypeApi.UPDATE";

  private static final Map<String, String[]> registered = new HashMap<>();
  private static final Map<String, Flag[]> served = new HashMap<>();
  private static final Map<String, Configurations> snapshots = new HashMap<>();
  private static final Map<String, String> committed = new HashMap<>();
  private static int snapshotCount;

  /** The answer of a call, as Play services' pending result. */
  public static final class Pending<T> {
    private final T result;

    Pending(T result) {
      this.result = result;
    }

    /**
     * Returns the answer at once and ignores time and unit, unlike Play services'
     * PendingResult.await, which blocks until the result is ready or the timeout passes.
     */
    public T await(long time, TimeUnit unit) {
      return result;
    }
  }

  /** The experiment server's side: serves these flags to the package and tells it so. */
  public static synchronized void serve(Context context, String packageName, Flag... flags) {
    served.put(packageName, flags);
    context.sendBroadcast(new Intent(ACTION_UPDATE).setPackage(packageName));
  }

  /** The log sources the package registered with, or null if it has not registered. */
  public static synchronized String[] getRegistration(String packageName) {
    return registered.get(packageName);
  }

  /** The token of the snapshot the package committed last, or null. */
  public static synchronized String getCommittedSnapshot(String packageName) {
    return committed.get(packageName);
  }

  public Pending<Status> register(ApiClient client, String packageName, int version,
      String[] logSources, byte[] applicationProperties) {
    synchronized (PhenotypeApi.class) {
      registered.put(packageName, logSources.clone());
    }
    return new Pending<>(Status.SUCCESS);
  }

  public Pending<ConfigurationSnapshot.Result> fetchSnapshot(ApiClient client, String packageName,
      String user) {
    synchronized (PhenotypeApi.class) {
      if (!registered.containsKey(packageName)) {
        return new Pending<>(new ConfigurationSnapshot.Result(new Status(13), null));
      }
      Flag[] flags = served.containsKey(packageName) ? served.get(packageName) : new Flag[0];
      Configurations configurations = new Configurations(
          packageName + ":" + (++snapshotCount), Arrays.copyOf(flags, flags.length));
      snapshots.put(configurations.snapshotToken, configurations);
      return new Pending<>(new ConfigurationSnapshot.Result(Status.SUCCESS, configurations));
    }
  }

  public Pending<Status> commitSnapshot(ApiClient client, String snapshotToken) {
    synchronized (PhenotypeApi.class) {
      if (!snapshots.containsKey(snapshotToken)) {
        return new Pending<>(new Status(13));
      }
      committed.put(snapshotToken.substring(0, snapshotToken.lastIndexOf(':')), snapshotToken);
      return new Pending<>(Status.SUCCESS);
    }
  }
}
