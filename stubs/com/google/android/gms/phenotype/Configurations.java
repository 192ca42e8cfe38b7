package com.google.android.gms.phenotype;

/**
 * Stand-in for Play services' Phenotype configuration snapshot: the flags served to a package,
 * and the snapshot's token {@link #snapshotToken}, which the app hands back to commit it.
 */
public final class Configurations {
  public final String snapshotToken;
  public final Flag[] flags;

  public Configurations(String snapshotToken, Flag[] flags) {
    this.snapshotToken = snapshotToken;
    this.flags = flags;
  }
}
