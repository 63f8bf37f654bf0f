/*
 * Queries the device contacts provider. get chooses between a name search and a number search from
 * the shape of the filter, and both return cursors with the columns _ID, DISPLAY_NAME and
 * LOOKUP_KEY. Filters use * as a wildcard and are turned into LIKE patterns by encodeFilter. The
 * other methods take a contact lookup key and report whether that contact exists, its display
 * name, or its phone numbers.
 */
package se.talrimex.one.db.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import se.talrimex.one.utils.Regex;

public class LocalContacts {

  /**
   * Private constructor: the class is used only through its static methods.
   */
  private LocalContacts() {

  }

  public static Cursor get(Context context, String filter) {
    // Filters that Regex.onlyDigitsOrStars accepts and Regex.onlyStars rejects go to the number
    // search; an empty filter goes to the name search, and a null filter throws on length().
    if (filter.length() > 0 && Regex.onlyDigitsOrStars(filter) && !Regex.onlyStars(filter)) {
      return getByNumber(context, filter);
    } else {
      return getByName(context, filter);
    }
  }

  private static Cursor getByName(Context context, String filter) {

    ContentResolver cr = context.getContentResolver();

    String[] projection = new String[] {
        ContactsContract.Contacts._ID,
        ContactsContract.Contacts.DISPLAY_NAME,
        ContactsContract.Contacts.LOOKUP_KEY,
    };
    // HAS_PHONE_NUMBER = 1 keeps contacts without numbers out; with an empty filter every such
    // contact is listed.
    String[] selectionArgs = new String[] { "1" };
    String where = ContactsContract.Contacts.HAS_PHONE_NUMBER + " = ?";

    if (filter.length() > 0) {
      selectionArgs = new String[] { "1", encodeFilter(filter) };
      where += " AND ";
      where += ContactsContract.Contacts.DISPLAY_NAME + " LIKE ? ";
    }
    // Sorted by display name with the localized collation.
    Cursor c = cr.query(ContactsContract.Contacts.CONTENT_URI, projection, where, selectionArgs, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

    return c;
  }

  private static Cursor getByNumber(Context context, String filter) {

    ContentResolver cr = context.getContentResolver();

    String[] projection = new String[] {
        ContactsContract.Contacts._ID,
        ContactsContract.Contacts.DISPLAY_NAME,
        ContactsContract.Contacts.LOOKUP_KEY,
    };

    String where = ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ? ";

    // Numbers are matched as stored, so formatting characters inside a stored number can keep a
    // plain digit pattern from matching.
    Cursor filterCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, where, new String[] { encodeFilter(filter) }, null);

    // Holds the deduplicated rows in memory with the same columns as the name search, so callers
    // can treat both results alike.
    MatrixCursor result = new MatrixCursor(projection);

    Set<String> uniqueContacts = new HashSet<String>();

    long id;
    String lookupKey, displayName;
    while (filterCursor.moveToNext()) {
      // This id is the _ID of the matching Phone row.
      id = filterCursor.getLong(filterCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
      lookupKey = filterCursor.getString(filterCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));
      displayName = filterCursor.getString(filterCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

      // A contact with several matching numbers appears once, from its first matching row, keyed
      // by lookup key.
      if (!uniqueContacts.contains(lookupKey)) {
        uniqueContacts.add(lookupKey);
        result.addRow(new Object[] { id, displayName, lookupKey });
      }
    }

    filterCursor.close();

    return result;
  }

  private static String encodeFilter(String filter) {
    // Stars become SQL % wildcards and the pattern is padded with % at both ends: "07*12" becomes
    // "%07%12%", and "" becomes "%".
    String enc = filter.replaceAll("\\*", "%");
    if (!enc.startsWith("%")) {
      enc = "%" + enc;
    }
    if (!enc.endsWith("%")) {
      enc = enc + "%";
    }
    return enc;
  }

  public static boolean isLocalContact(Context context, String lookupKey) {

    boolean isContact = false;

    // A null key returns false without querying.
    if (lookupKey != null) {

      ContentResolver cr = context.getContentResolver();

      Cursor c = null;
      String[] projection = new String[] {
          ContactsContract.Contacts._ID,
          ContactsContract.Contacts.LOOKUP_KEY,
      };
      String[] selectionArgs = new String[] { lookupKey };
      String selectionClause = ContactsContract.Contacts.LOOKUP_KEY + " = ?";

      c = cr.query(ContactsContract.Contacts.CONTENT_URI, projection, selectionClause, selectionArgs, null);

      // Any matching row counts; the rows are only counted, never read.
      if (c.getCount() > 0) {
        isContact = true;
      }

      c.close();
    }
    return isContact;
  }

  public static String getName(Context context, String lookupKey) {

    // Returned unchanged when no contact has this key.
    String fullName = "<NOT FOUND>";
    ContentResolver cr = context.getContentResolver();

    Cursor c = null;
    String[] projection = new String[] {
        ContactsContract.Contacts.DISPLAY_NAME,
    };
    String[] selectionArgs = new String[] { lookupKey };
    String selectionClause = ContactsContract.Contacts.LOOKUP_KEY + " = ?";

    c = cr.query(ContactsContract.Contacts.CONTENT_URI, projection, selectionClause, selectionArgs, null);

    if (c.getCount() > 0) {
      // If several contacts match, only the first row's name is used.
      c.moveToFirst();
      int columnIndex = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
      fullName = c.getString(columnIndex);
    }

    c.close();

    return fullName;
  }

  public static String[] getPhoneNumbers(Context context, String lookupKey) {

    ContentResolver cr = context.getContentResolver();
    Cursor c = null;
    Uri queryUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
    String[] projection = new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER };
    String[] selectionArgs = new String[] { lookupKey };
    String selectionClause = ContactsContract.Data.LOOKUP_KEY + " = ?";

    c = cr.query(queryUri, projection, selectionClause, selectionArgs, null);

    // The array is sized from the row count, so a key with no numbers yields an empty array, not
    // null.
    String[] numbers = new String[c.getCount()];

    for (int pos = 0; pos < c.getCount(); ++pos) {
      c.moveToPosition(pos);
      numbers[pos] = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
      Log.i("Local contact Number", numbers[pos]);
    }
    c.close();
    return numbers;
  }

  public static Cursor getPhoneNumbersWithType(Context context, String lookupKey) {
    ContentResolver cr = context.getContentResolver();
    Uri queryUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
    String[] projection = new String[] {
        ContactsContract.CommonDataKinds.Phone.NUMBER,
        ContactsContract.CommonDataKinds.Phone.TYPE };
    String selectionClause = ContactsContract.Data.LOOKUP_KEY + " = ?";
    // Rows carry the number and its Phone.TYPE code; the caller must close the cursor.
    return cr.query(queryUri, projection, selectionClause,
        new String[] { lookupKey }, null);
  }
}
