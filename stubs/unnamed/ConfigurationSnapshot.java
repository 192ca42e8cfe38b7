package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.phenotype.Configurations;

/** Stand-in for the Phenotype API's snapshot answer. */
public final class ConfigurationSnapshot {
  private ConfigurationSnapshot() {}

  /** The status of a snapshot fetch and, on success, the configuration fetched. */
  public static final class Result {
    private final Status status;
    private final Configurations configurations;

    Result(Status status, Configurations configurations) {
      this.status = status;
      this.configurations = configurations;
    }

    public Status getStatus() {
      return status;
    }

    public Configurations getConfigurations() {
      return configurations;
    }
  }
}
