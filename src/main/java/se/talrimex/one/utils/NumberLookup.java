/*
 * Resolves a phone number to a device contact and checks whether a cached name still matches where
 * it came from. lookup queries the contacts PhoneLookup filter URI and returns Found, holding the
 * lookup key and display name, or NotFound, holding only the number; callers can call
 * getDisplayName on either. isValid compares a cached name with the current local contact name, or
 * with a name loaded through PhonebookAPI for the COMPANY origin. rank turns a libphonenumber
 * match type into a number that can be compared.
 */
package se.talrimex.one.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.google.gson.Gson;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import se.talrimex.one.OneApplication;
import se.talrimex.one.db.contacts.LocalContacts;
import se.talrimex.one.gson.GContact;
import se.talrimex.one.net.Response;
import se.talrimex.one.service.PhonebookAPI;
import se.talrimex.one.utils.cache.LookupNameCacheObject;

public class NumberLookup {
    private NumberLookup() {

    }

    /**
     * Base result; the display name falls back to the number that was looked up, which is what
     * NotFound shows.
     */
    public static class NLItem {
        private final String lookupNumber;

        public NLItem(String lookupNumber) {
            this.lookupNumber = lookupNumber;
        }

        public String getDisplayName() {
            return lookupNumber;
        }
    }

    public static class Found extends NLItem {
        private final String id;
        private final String displayName;

        public Found(String lookupNumber, String id, String displayName) {
            super(lookupNumber);
            this.id = id;
            this.displayName = displayName;
        }

        public String getId() {
            return id;
        }

        /**
         * Returns the contact's name instead of the number; getId gives the contact lookup key
         * taken from PhoneLookup.
         */
        @Override
        public String getDisplayName() {
            return displayName;
        }
    }

    public static class NotFound extends NLItem {

        public NotFound(String lookupNumber) {
            super(lookupNumber);
        }
    }

    /**
     * A higher value means a closer match: EXACT_MATCH 5, NSN_MATCH 4, SHORT_NSN_MATCH 3, NO_MATCH
     * 2, NOT_A_NUMBER 1, and any other value, null included, 0.
     */
    public static int rank(PhoneNumberUtil.MatchType type) {
        int value = 0;
        if (type == PhoneNumberUtil.MatchType.NOT_A_NUMBER) {
            value = 1;
        } else if (type == PhoneNumberUtil.MatchType.NO_MATCH) {
            value = 2;
        } else if (type == PhoneNumberUtil.MatchType.SHORT_NSN_MATCH) {
            value = 3;
        } else if (type == PhoneNumberUtil.MatchType.NSN_MATCH) {
            value = 4;
        } else if (type == PhoneNumberUtil.MatchType.EXACT_MATCH) {
            value = 5;
        }
        return value;
    }

    /**
     * True only when the cached name equals the name read now from its origin, using
     * case-sensitive String.equals; any origin other than LOCAL or COMPANY gives false.
     */
    public static boolean isValid(Context context, LookupNameCacheObject lookupNameCacheObject) {
        switch (lookupNameCacheObject.getResult().getOrigin()) {
            case LOCAL:
                String contactName = LocalContacts.getName(context, lookupNameCacheObject.getResult().getId());
                String cachedName = lookupNameCacheObject.getResult().getName();
                if (cachedName.equals(contactName)) {
                    return true;
                }
                break;
            case COMPANY:
                OneApplication one = (OneApplication) context.getApplicationContext();
                // loadUserInfo is called inline with the stored credentials, account and cached
                // id, and its Response is parsed at once, so isValid blocks until that call
                // returns.
                Intent intent = new Intent();
                intent.putExtra("INTENT_EXTRA_PASSWORD", one.getPassword());
                intent.putExtra("INTENT_EXTRA_USERNAME", one.getUsername());
                intent.putExtra("INTENT_EXTRA_ACCOUNT", one.getMSISDN());
                intent.putExtra("INTENT_EXTRA_ID", lookupNameCacheObject.getResult().getId());

                Response response = PhonebookAPI.loadUserInfo(intent);
                GContact gLookupContactName = new Gson().fromJson(response.getMessage(), GContact.class);
                String lookupcontactName = lookupNameCacheObject.getResult().getName();

                if (lookupcontactName.equals(gLookupContactName.name)) {
                    return true;
                }
                break;
        }
        return false;
    }

    public static NLItem lookup(Context context, String destination) {
        // Uri.encode escapes characters such as '+' and '#' so the number forms one path segment.
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(destination));

        String[] projection = new String[]{ContactsContract.PhoneLookup.LOOKUP_KEY,
                ContactsContract.PhoneLookup.DISPLAY_NAME};

        Cursor nameCursor = context.getContentResolver().query(contactUri, projection, null, null, null);

        NLItem result;
        try {
            // Only the first row is used; when several contacts share the number, the provider's
            // row order decides which one is returned.
            if (nameCursor != null && nameCursor.moveToFirst()) {
                String id = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY));
                String displayName = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));

                result = new Found(destination, id, displayName);
            } else {
                result = new NotFound(destination);
            }
        } finally {
            if (nameCursor != null) {
                nameCursor.close();
            }
        }

        return result;
    }
}
