/*
 * Cleanup rule that marks a tracked name for deletion when no file of that name exists in the
 * app's files directory; it never looks at the metadata.
 */
package unnamed;

import android.content.Context;

import com.google.android.apps.inputmethod.libs.framework.core.TransientFileCleaner;

/** Drops the entry of a tracked file that is no longer in the app's files folder. */
public final class UnusedDeleteStrategy implements TransientFileCleaner.DeleteStrategy {
  @Override
  public boolean shouldDelete(Context context, String name, TransientFileCleaner.MetaData metadata) {
    return !new java.io.File(context.getFilesDir(), name).exists();
  }
}
