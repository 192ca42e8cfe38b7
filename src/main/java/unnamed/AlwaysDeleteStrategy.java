/*
 * A cleaner delete strategy that ignores the context, the file name and the metadata, so every
 * file the cleaner asks about is removed.
 */
package unnamed;

import android.content.Context;

import com.google.android.apps.inputmethod.libs.framework.core.TransientFileCleaner;

/** Deletes every tracked transient file. */
public final class AlwaysDeleteStrategy implements TransientFileCleaner.DeleteStrategy {
  @Override
  public boolean shouldDelete(Context context, String name, TransientFileCleaner.MetaData metadata) {
    return true;
  }
}
