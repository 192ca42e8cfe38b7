package unnamed;

import com.google.android.gms.phenotype.Configurations;

/** A configuration that keeps a fetched snapshot of flags before it is committed. */
public interface ConfigurationCommitter {
  /** Stores the snapshot's flags as the current ones; false if they could not be written. */
  boolean persist(Configurations configurations);
}
