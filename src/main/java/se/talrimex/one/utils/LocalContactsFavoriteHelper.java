/*
 * Marks device contacts as favorites by adding marker rows of a private MIME type to the
 * ContactsContract data table, removes those rows again, and reads favorites back as GContact
 * objects. putFavorite resolves a lookup key to one contact id, then to that contact's raw
 * contacts, and inserts one marker row for each raw contact not yet marked. isFavorite and
 * deleteFavorite find the marker rows by lookup key. getFavorites collects the distinct lookup
 * keys that own marker rows and builds each contact from its display name and phone numbers.
 * Writes go through the ContentResolver as a single batch.
 */
package se.talrimex.one.utils;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import se.talrimex.one.gson.GContact;
import se.talrimex.one.gson.GPhoneNumber;

public class LocalContactsFavoriteHelper {
    private static final String TAG = LocalContactsFavoriteHelper.class.getSimpleName();

    /**
     * Every query recognises marker rows only by this MIME type, so changing it leaves rows
     * written earlier unfound.
     */
    private static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/telenor_one_favorite";

    /**
     * Uses String.compareTo on the names, which is case-sensitive: "Zed" sorts before "anna"
     * because 'Z' (90) is below 'a' (97).
     */
    public static final Comparator<GContact> ORDER_BY_DISPLAY_NAME = new OrderByDisplayName();

    private static class OrderByDisplayName implements Comparator<GContact> {
        @Override
        public int compare(GContact lhs, GContact rhs) {
            return lhs.getName().compareTo(rhs.getName());
        }
    }

    private final Context context;

    public LocalContactsFavoriteHelper(Context context) {
        // Keeps the application context so the helper does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Order follows HashSet iteration, not names; callers can sort with ORDER_BY_DISPLAY_NAME. A
     * tagged key whose contact no longer resolves gives null from the factory, and that null is
     * added to the list as it is.
     */
    public List<GContact> getFavorites() {
        List<GContact> favorites = new ArrayList<>();
        List<String> taggedLookupKeys = getTaggedLookupKeys();
        GContactFactory factory = new GContactFactory();
        for (String taggedLookupKey : taggedLookupKeys) {
            favorites.add(factory.createFromLookupKey(taggedLookupKey));
        }
        return favorites;
    }

    /**
     * Returns -1 when the lookup key matches no contact, -2 when it matches more than one, and
     * otherwise the single contact's _ID.
     */
    public long getContactId(String lookupKey) {
        Cursor contactCursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_LOOKUP_URI.buildUpon().appendPath(lookupKey).build(), new String[]{ContactsContract.Contacts._ID}, null, null, null);
        long result;
        switch (contactCursor.getCount()) {
            case 0:
                result = -1;
                break;
            case 1:
                contactCursor.moveToFirst();
                result = contactCursor.getLong(contactCursor.getColumnIndex(ContactsContract.Contacts._ID));
                break;
            default:
                result = -2;
        }
        contactCursor.close();
        Log.d(TAG, "getContactId result: " + result);
        return result;
    }

    /**
     * The reverse of getContactId: it returns null both when no contact has this id and when more
     * than one row comes back.
     */
    public String getLookupKey(long contactId) {
        Cursor contactCursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts.LOOKUP_KEY}, ContactsContract.Contacts._ID + "=?", new String[]{String.valueOf(contactId)}, null);
        String lookupKey = null;
        switch (contactCursor.getCount()) {
            case 0:
                break;
            case 1:
                contactCursor.moveToFirst();
                lookupKey = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                break;
        }
        contactCursor.close();
        Log.d(TAG, "getLookupKey result: " + lookupKey);
        return lookupKey;
    }

    /**
     * A contact counts as a favorite when at least one marker row exists under its lookup key, so
     * a contact marked on two raw contacts is still one favorite.
     */
    public boolean isFavorite(String contactLookupKey) {
        List<Long> taggedDataIds = getDataIds(contactLookupKey);

        boolean result = taggedDataIds.size() >= 1;

        return result;
    }

    /**
     * Returns false when the key resolves to no contact or to several, or when the contact has no
     * raw contacts; otherwise it returns what tag reports.
     */
    public boolean putFavorite(String contactLookupKey) {
        long contactId = getContactId(contactLookupKey);
        if (contactId == -1 || contactId == -2) {
            return false;
        }
        List<Long> rawContactIds = getRawContactIds(contactId);
        if (rawContactIds.size() == 0) {
            return false;
        }

        return tag(rawContactIds);
    }

    /**
     * When the contact has no marker rows, the batch is empty and the call still returns true.
     */
    public boolean deleteFavorite(String contactLookupKey) {
        List<Long> dataIds = getDataIds(contactLookupKey);
        return untag(dataIds);
    }

    private List<Long> getRawContactIds(long contactId) {
        Cursor cursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts._ID}, ContactsContract.RawContacts.CONTACT_ID + "=?", new String[]{String.valueOf(contactId)}, null);

        List<Long> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(cursor.getLong(cursor.getColumnIndex(ContactsContract.RawContacts._ID)));
        }
        cursor.close();
        Log.d(TAG, "getRawContactIds result: " + list.size());
        return list;
    }

    /**
     * Drops ids that already carry a marker so no raw contact is marked twice; it removes them
     * from the list passed in. Example: ids [5, 7] with 7 already marked leave [5], giving one
     * insert. If all are marked, the empty batch still returns true.
     */
    private boolean tag(List<Long> rawContactsIds) {
        Log.d(TAG, "tag before rawContactsIds size: " + rawContactsIds.size());
        List<Long> taggedRawContactIds = getTaggedRawContactIds();
        for (long taggedRawContactId : taggedRawContactIds) {
            if (rawContactsIds.contains(taggedRawContactId)) {
                rawContactsIds.remove(taggedRawContactId);
            }
        }

        Log.d(TAG, "tag after rawContactsIds size: " + rawContactsIds.size());
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (long rawContactId : rawContactsIds) {
            // Each insert ties the marker row to one raw contact. Data queries expose the owning
            // contact's LOOKUP_KEY through the provider's join, and getDataIds and
            // getTaggedLookupKeys filter on that column.
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.CommonDataKinds.Note.RAW_CONTACT_ID, rawContactId)
                    .withValue(ContactsContract.CommonDataKinds.Note.MIMETYPE, CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Note.NOTE, "telenor_one_favorite")
                    .build());
        }

        boolean result = false;
        try {
            // A RemoteException or OperationApplicationException is only logged and leaves the
            // result false.
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
            result = true;
        } catch (RemoteException e) {
            Log.d(TAG, "tag " + e.toString());
        } catch (OperationApplicationException e) {
            Log.d(TAG, "tag " + e.toString());
        }
        return result;
    }

    private List<Long> getTaggedRawContactIds() {
        Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Data.RAW_CONTACT_ID}, ContactsContract.Data.MIMETYPE + "=?", new String[]{CONTENT_ITEM_TYPE}, null);

        List<Long> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID)));
        }
        cursor.close();
        Log.d(TAG, "getTaggedRawContactIds result: " + list.size());
        return list;
    }

    /**
     * The set removes duplicates, so a contact marked on two raw contacts appears once.
     */
    private List<String> getTaggedLookupKeys() {
        Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Data.LOOKUP_KEY}, ContactsContract.Data.MIMETYPE + "=?", new String[]{CONTENT_ITEM_TYPE}, null);

        Set<String> set = new HashSet<>();
        while (cursor.moveToNext()) {
            set.add(cursor.getString(cursor.getColumnIndex(ContactsContract.Data.LOOKUP_KEY)));
        }

        cursor.close();

        Log.d(TAG, "getTaggedLookupKeys result: " + set.size());
        return new ArrayList<>(set);
    }

    /**
     * Filters on the contact's lookup key and the marker type, so it finds marker rows on any raw
     * contact of that contact.
     */
    private List<Long> getDataIds(String lookupKey) {
        Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Data._ID},
                ContactsContract.Data.LOOKUP_KEY + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                new String[]{lookupKey, CONTENT_ITEM_TYPE}, null);

        List<Long> dataIdList = new ArrayList<>();
        while (cursor.moveToNext()) {
            dataIdList.add(cursor.getLong(cursor.getColumnIndex(ContactsContract.Data._ID)));
        }
        cursor.close();

        Log.d(TAG, "getDataIds result: " + dataIdList.size());
        return dataIdList;
    }

    /**
     * Deletes each marker row by its own _ID, one operation per row; the errors are handled as in
     * tag.
     */
    private boolean untag(List<Long> dataIds) {
        Log.d(TAG, "untag dataIds size: " + dataIds.size());
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (long dataId : dataIds) {
            operations.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                    .withSelection(ContactsContract.Data._ID + "=?", new String[]{String.valueOf(dataId)})
                    .build());
        }

        boolean result = false;
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
            result = true;
        } catch (RemoteException e) {
            Log.d(TAG, "untag " + e.toString());
        } catch (OperationApplicationException e) {
            Log.d(TAG, "untag " + e.toString());
        }
        return result;
    }

    /**
     * Appending the key to CONTENT_LOOKUP_URI lets the provider resolve the lookup key to its
     * contact.
     */
    private Cursor getContactCursor(String lookupKey) {
        return context.getContentResolver().query(
                ContactsContract.Contacts.CONTENT_LOOKUP_URI.buildUpon().appendPath(lookupKey).build(),
                new String[]{
                        ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME
                },
                null,
                null,
                null);
    }

    private Cursor getPhoneCursor(String lookupKey) {
        return context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{
                        ContactsContract.CommonDataKinds.Phone.NUMBER
                },
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + "=?",
                new String[]{
                        lookupKey
                },
                null);
    }

    /**
     * An inner, non-static class so it can call the helper's getContactCursor and getPhoneCursor.
     */
    private class GContactFactory {

        public GContact createFromLookupKey(String lookupKey) {
            return create(lookupKey, getContactCursor(lookupKey), getPhoneCursor(lookupKey));
        }

        /**
         * Closes both cursors it is given. Returns null when the contact cursor has no row, even
         * though the phone numbers were already read.
         */
        private GContact create(String lookupKey, Cursor contactCursor, Cursor phoneCursor) {
            GContact contact = new GContact();

            boolean contactCursorIsValid = contactCursor.moveToFirst();
            if (contactCursorIsValid) {
                // local and localKey are set only when the contact row exists, tying the GContact
                // to its device lookup key.
                contact.local = true;
                contact.localKey = lookupKey;
                contact.name = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            }

            ArrayList<GPhoneNumber> list = new ArrayList<>();
            while (phoneCursor.moveToNext()) {
                GPhoneNumber gPhoneNumber = new GPhoneNumber();
                gPhoneNumber.number = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                list.add(gPhoneNumber);
            }
            contact.phoneNumbers = list;

            contactCursor.close();
            phoneCursor.close();

            return contactCursorIsValid ? contact : null;
        }


    }
}
