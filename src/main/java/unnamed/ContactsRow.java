/*
 * Static accessors that index a row by PROJECTION's order: 0 is the name, 1 the starred flag, 2
 * the times contacted.
 */
package unnamed;

import android.provider.ContactsContract;

/** A row of the contacts table as read for the contacts dictionary. */
public final class ContactsRow {
  public static final String[] PROJECTION = {ContactsContract.Contacts.DISPLAY_NAME,
      ContactsContract.Contacts.STARRED, ContactsContract.Contacts.TIMES_CONTACTED};

  private ContactsRow() {}

  public static String getName(Object[] row) {
    return (String) row[0];
  }

  public static boolean isStarred(Object[] row) {
    // A null starred value counts as not starred; a non-null value must be an Integer for the
    // cast.
    return row[1] != null && ((Integer) row[1]) != 0;
  }

  public static int getFrequency(Object[] row) {
    return row[2] == null ? 0 : (Integer) row[2];
  }
}
