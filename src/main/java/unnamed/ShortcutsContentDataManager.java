/*
 * Gives the base content manager the Android user dictionary's words URI and DictionaryRecord's
 * column list. Only the source and columns are chosen here.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.provider.UserDictionary;

import com.google.android.apps.inputmethod.libs.framework.core.AbstractContentDataManager;

/** Reads the system user dictionary's words and their shortcuts for the shortcuts dictionary. */
public class ShortcutsContentDataManager extends AbstractContentDataManager {
  public ShortcutsContentDataManager(Context context, ContentDataHandler handler) {
    super(context, handler);
  }

  @Override
  protected Uri getContentUri() {
    return UserDictionary.Words.CONTENT_URI;
  }

  @Override
  protected String[] getProjection() {
    return DictionaryRecord.PROJECTION;
  }
}
