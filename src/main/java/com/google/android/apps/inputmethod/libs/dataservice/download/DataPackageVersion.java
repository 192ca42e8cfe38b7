package com.google.android.apps.inputmethod.libs.dataservice.download;

/**
 * DataPackageVersion holds the datapackage's version which can composed of several components.
 * 
 * It provides the ability to parse a string to data package version, and compare two datapackage
 * versions. Provides method to prepare version string.
 * 
 */
public class DataPackageVersion implements Comparable {
  
  /**
   * Components past the fourth are dropped, so "1.2.3.4.5" parses as 1.2.3.4.
   */
  private static final int MAX_VERSION_COMPONENTS = 4;

  /**
   * Unused slots stay 0, which lets shorter versions compare as if they were padded with zeros.
   */
  public final int[] components = new int[MAX_VERSION_COMPONENTS];
  
  public int componentCount = 0;

  public static DataPackageVersion parse(String versionName) {
    DataPackageVersion version = new DataPackageVersion();
    // Split on literal dots after trimming, so " 2.10 " gives 2 and 10.
    String[] stringComponents = versionName.trim().split("\\.");
    int totalComponents = Math.min(stringComponents.length, MAX_VERSION_COMPONENTS);
    for (int i = 0; i < totalComponents; ++i) {
      try {
        // Parsing stops at the first non-numeric part, so "1.2b.3" keeps only 1.
        version.components[i] = Integer.valueOf(stringComponents[i]);
        version.componentCount++;
      } catch (NumberFormatException e) {
        // Stop at the first non-numeric component.
        break;
      }
    }
    return version;
  }

  @Override
  public String toString() {
    StringBuilder versionBuilder = new StringBuilder();
    for (int i = 0; i < componentCount; ++i) {
      if (i > 0) {
        versionBuilder.append(".");
      }
      versionBuilder.append(Integer.toString(components[i]));
    }
    return versionBuilder.toString();
  }

  @Override
  public boolean equals(Object obj) {
    // We don't require the same class.
    return obj instanceof DataPackageVersion && compareVersion((DataPackageVersion) obj) == 0;
  }

  /**
   * Compares component by component over the longer length; missing parts count as 0, so 1.2 is
   * less than 1.2.1 and 1.0 equals 1.
   */
  public final int compareVersion(DataPackageVersion rhs) {
    for (int i = 0; i < Math.max(componentCount, rhs.componentCount); ++i) {
      int result = Integer.compare(components[i], rhs.components[i]);
      if (result != 0) {
        return result;
      }
    }
    return 0;
  }

  @Override
  public int hashCode() {
    int num = 0;
    // Hashes every slot, so 1.0 and 1 give the same hash, matching equals.
    for (int i = 0; i < MAX_VERSION_COMPONENTS; ++i) {
      num = num * 31 + Integer.valueOf(components[i]).hashCode();
    }
    return num;
  }

  @Override
  public int compareTo(Object otherObj) {
    DataPackageVersion another = (DataPackageVersion) otherObj;
    return compareVersion(another);
  }
}
