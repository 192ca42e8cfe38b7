package com.google.android.apps.inputmethod.libs.logging;

import java.util.HashSet;
import java.util.Set;

/**
 * Interface for native crash logging
 */
public interface ICrashDetection {
  public static class Keys {
    /**
     * Shared by every caller of create, so all access goes through a lock on this set; Keys never
     * overrides equals, so the set itself cannot catch repeats.
     */
    private static Set<Keys> registry = new HashSet();

    /**
     * Registers a key for future reference.
     * @param prefix key name to be used as a prefix.
     * @throws IllegalArgumentException in case the same prefix was registered previously
     */
    public static Keys create(String prefix, int sharedPrefMode, int defaultVal) {
      // The scan and the add must sit under one lock, or two threads could both pass the check
      // with the same prefix.
      synchronized (registry) {
        for (Keys key : registry) {
          // Prefixes are compared by value with equals, so two distinct strings with the same text
          // still collide; a null prefix fails here with NullPointerException once the set holds
          // any key.
          if (key.prefix.equals(prefix)) {
            throw new IllegalArgumentException("Duplicate prefix: " + prefix);
          }
        }
        Keys pref = new Keys(prefix);
        registry.add(pref);
        return pref;
      }
    }

    public final String prefix;

    private Keys(String prefix) {
      this.prefix = prefix;
      // The derived names are built from the prefix, for example "ime" gives "ime_crash_flag" and
      // "ime_crash_counter", which is why prefixes must stay unique.
      String keyFlag = prefix + "_crash_flag";
      String keyCounter = prefix + "_crash_counter";
    }
  }

  // Returns true in case the last flagged native call finished successfully, false otherwise.
  public boolean lastNativeCallSuccessful(Keys type);

  // Increments crash counter for a specific event type, synchronously.
  public void incrementNativeCrashCounterBlocking(Keys type);

  // Gets the current stored value for a specific counter.
  public long getNativeCrashCounter(Keys type);

  // Sets, synchronously, the crash flag of the last native call.
  public void setLastNativeCallCrashFlagBlocking(Keys type, boolean success);

  // Dumps current statuses for all native crash keys.
  public void dump(StringBuilder result);
}
