/*
 * Gives tests a contacts provider backed by an in-memory SQLite database that holds three tables
 * and a "data" view joining them, so each data row is read together with its contact's id, display
 * name and lookup key. Tests call install to register it, then add to seed contacts; query then
 * serves the app's reads by switching on the URI's first path segment. insert and delete touch
 * data_rows directly, which add also fills, so rows the app writes show through the view next to
 * the seeded phone rows. update changes nothing.
 */
package se.talrimex.one;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.List;

/**
 * The phone's contacts, for tests: Robolectric has no contacts provider, so this one answers
 * ContactsContract's URIs the app reads (contacts, contacts/lookup/KEY, raw_contacts, data,
 * data/phones, phone_lookup/NUMBER) from an in-memory database, and takes the data rows that the
 * app inserts and deletes (its favourite tags).
 */
public final class DeviceContacts extends ContentProvider {

    /**
     * Mimetype of the phone rows add writes; the data/phones and phone_lookup queries filter on
     * it.
     */
    private static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;

    /**
     * Set in onCreate; add, query, insert and delete all use it, so they need onCreate to have run
     * first.
     */
    private SQLiteDatabase db;

    /**
     * Registers the provider for the contacts authority; the phone then has no contacts.
     */
    public static DeviceContacts install() {
        // Returns the provider instance itself, which is what tests call add on.
        return Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
    }

    /**
     * Adds a contact with its mobile numbers; returns its lookup key.
     */
    public String add(String name, String... numbers) {
        ContentValues contact = new ContentValues();
        contact.put("display_name", name);
        // 1 when at least one number is given, 0 for a contact with none.
        contact.put("has_phone_number", numbers.length > 0 ? 1 : 0);
        long contactId = db.insert("contacts", null, contact);
        // The key is built from the new row id, so it can only be written after the insert: the
        // first contact gets id 1 and so "lookup-1".
        String lookup = "lookup-" + contactId;
        // Cleared so that the update below sets only lookup and leaves display_name and
        // has_phone_number as inserted.
        contact.clear();
        contact.put("lookup", lookup);
        db.update("contacts", contact, "_id = ?", new String[] {String.valueOf(contactId)});

        ContentValues raw = new ContentValues();
        raw.put("contact_id", contactId);
        // One raw contact per contact; all the numbers hang off it, and the view reaches the
        // contact through it.
        long rawId = db.insert("raw_contacts", null, raw);
        for (String number : numbers) {
            ContentValues row = new ContentValues();
            row.put("raw_contact_id", rawId);
            row.put("mimetype", PHONE);
            row.put("data1", number);
            // The mobile type constant is stored as text, matching the TEXT column.
            row.put("data2", String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE));
            db.insert("data_rows", null, row);
        }
        return lookup;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, lookup TEXT, has_phone_number INTEGER)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER)");
        db.execSQL("CREATE TABLE data_rows (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT)");
        // The view uses inner joins, so a data row whose raw contact or contact is missing does
        // not appear in any data or phone_lookup query.
        db.execSQL("CREATE VIEW data AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id, d.mimetype AS mimetype,"
                + " d.data1 AS data1, d.data2 AS data2, r.contact_id AS contact_id, c.display_name AS display_name,"
                + " c.lookup AS lookup FROM data_rows d JOIN raw_contacts r ON d.raw_contact_id = r._id"
                + " JOIN contacts c ON r.contact_id = c._id");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        // Drops the collation clause and keeps the column, so "display_name COLLATE LOCALIZED ASC"
        // sorts as a plain "display_name  ASC".
        String order = sortOrder == null ? null : sortOrder.replace("COLLATE LOCALIZED", "");
        // A URI with no path segments makes get(0) throw rather than reach the default branch.
        switch (path.get(0)) {
            case "contacts":
                // Matches contacts/lookup/KEY, and also contacts/lookup/KEY/ID, whose id is not
                // used.
                if (path.size() > 2 && "lookup".equals(path.get(1))) {
                    return db.query("contacts", projection, "lookup = ?", new String[] {path.get(2)}, null, null, order);
                }
                // Segments after "contacts" are not read here; only the caller's selection
                // filters.
                return db.query("contacts", projection, selection, selectionArgs, null, null, order);
            case "raw_contacts":
                return db.query("raw_contacts", projection, selection, selectionArgs, null, null, order);
            case "data":
                // The caller's selection goes in parentheses, so "a OR b" becomes "mimetype = '…'
                // AND (a OR b)" and cannot reach non-phone rows.
                String where = path.size() > 1 && "phones".equals(path.get(1))
                        ? "mimetype = '" + PHONE + "'" + (selection != null ? " AND (" + selection + ")" : "")
                        : selection;
                return db.query("data", projection, where, selectionArgs, null, null, order);
            case "phone_lookup":
                // Keeps digits only: "+46 70-123 45 67" becomes "46701234567".
                String digits = path.get(1).replaceAll("[^0-9]", "");
                // The last 8 digits, so "46701234567" and "0701234567" both give "01234567" and
                // match the same stored number; an empty number gives "" and "%" then matches
                // every phone row.
                String tail = digits.length() > 8 ? digits.substring(digits.length() - 8) : digits;
                // The stored number loses spaces, dashes and plus signs before the ends-with
                // match; the caller's sort order is not used.
                return db.query("data", projection, "mimetype = ? AND replace(replace(replace(data1, ' ', ''), '-', ''), '+', '') LIKE ?",
                        new String[] {PHONE, "%" + tail}, null, null, null);
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues();
        // Only these three columns are kept and the URI is not checked; any other values are
        // dropped.
        row.put("raw_contact_id", values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
        row.put("mimetype", values.getAsString(ContactsContract.Data.MIMETYPE));
        row.put("data1", values.getAsString(ContactsContract.Data.DATA1));
        // A row inserted with id 7 into .../data comes back as .../data/7.
        return ContentUris.withAppendedId(uri, db.insert("data_rows", null, row));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The URI is not read; the selection runs against data_rows, so it can only name that
        // table's columns, and a null selection deletes every data row.
        return db.delete("data_rows", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
