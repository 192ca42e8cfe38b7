/*
 * Cleanup rule that deletes a file once its recorded OS build or package version differs from the
 * running one.
 */
package unnamed;

import android.content.Context;

import com.google.android.apps.inputmethod.libs.framework.core.TransientFileCleaner;

/**
 * Deletes a file stamped by {@link TransientFileCleaner.MetaData#create} under another OS build
 * or another version of this package.
 */
public final class VersionDeleteStrategy implements TransientFileCleaner.DeleteStrategy {
  @Override
  public boolean shouldDelete(Context context, String name, TransientFileCleaner.MetaData metadata) {
    // If either entry is missing and get returns null, equals yields false and the file is
    // deleted.
    return !TransientFileCleaner.getOsVersionString().equals(metadata.get("metadata.os_version"))
        || !TransientFileCleaner.getPackageVersionString(context)
            .equals(metadata.get("metadata.package_version"));
  }
}
