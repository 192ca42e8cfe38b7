package com.google.android.gms.phenotype;

/**
 * Stand-in for Play services' Phenotype configuration snapshot: the flags served to a package,
 * and the snapshot's token {@link #a_3}, which the app hands back to commit it.
 */
public final class Configurations {
  public final String a_3;
  public final Flag[] flags;

  public Configurations(String snapshotToken, Flag[] flags) {
    this.a_3 = snapshotToken;
    this.flags = flags;
  }
}
