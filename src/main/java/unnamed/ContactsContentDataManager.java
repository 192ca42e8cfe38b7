/*
 * Gives the base content data manager the contacts provider's Contacts URI and
 * ContactsRow.PROJECTION, so the rows it reads have the column order that ContactsRow's getters
 * index by.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

import com.google.android.apps.inputmethod.libs.framework.core.AbstractContentDataManager;

/** Reads the device's contacts for the contacts dictionary. */
public class ContactsContentDataManager extends AbstractContentDataManager {
  public ContactsContentDataManager(Context context, ContentDataHandler handler) {
    super(context, handler);
  }

  @Override
  protected Uri getContentUri() {
    return ContactsContract.Contacts.CONTENT_URI;
  }

  @Override
  protected String[] getProjection() {
    return ContactsRow.PROJECTION;
  }
}
