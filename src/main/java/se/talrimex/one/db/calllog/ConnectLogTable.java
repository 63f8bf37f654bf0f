/*
 * Records numbers in the connect_log table and reads them back. logPhoneNumber does not write
 * itself; it hands the number and name to OneService through an intent with action
 * ACTION_ADD_CALL_LOG_ENTRY. insertNumber writes one row directly, stamped with the current time
 * in milliseconds. getCursor lists all rows newest first, and getNameForRowId looks up one row's
 * name by its _id.
 */
package se.talrimex.one.db.calllog;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import se.talrimex.one.db.Column;
import se.talrimex.one.db.DbHelper;
import se.talrimex.one.db.EntryType;
import se.talrimex.one.service.OneService;

public class ConnectLogTable {

  public enum ConnectLogCol implements Column {
    ANR  (EntryType.TEXT),
    NAME (EntryType.TEXT),
    TIME (EntryType.TEXT);

    private EntryType mEntryType;

    private ConnectLogCol (EntryType type) {
      mEntryType = type;
    }

    public String getType() {
      return mEntryType.toString();
    }

    public String getName() {
      return this.toString().toLowerCase(Locale.ROOT);
    }

  }

  public static void logPhoneNumber(Context context, String anr, String name) {
    // Nothing is sent if any argument is null; empty strings still pass.
    if (context != null && anr != null && name != null) {
      Intent intent = new Intent(context, OneService.class);
      intent.setAction("ACTION_ADD_CALL_LOG_ENTRY");
      // The number travels under EXTRA_TEXT and the name under EXTRA_PHONE_NUMBER, so the service
      // must read them under these keys.
      intent.putExtra(Intent.EXTRA_TEXT, anr);
      intent.putExtra(Intent.EXTRA_PHONE_NUMBER, name);
      context.startService(intent);
    }
  }

  public static String getNameForRowId(Context context, long rowId) {
    SQLiteDatabase db = DbHelper.getInstance(context).getReadableDatabase();

    Cursor c = db.query(CallLogTables.CONNECT_LOG.getTableName(), null, "_id = ?", new String[] {String.valueOf(rowId)}, null, null, null, null);

    // Stays empty when no row has this id.
    String name = "";
    if (c.getCount() == 1) {
      c.moveToFirst();
      name = c.getString(c.getColumnIndex(ConnectLogCol.NAME.getName()));
    }

    c.close();

    return name;
  }

  public static Cursor getCursor(Context context) {
    
    SQLiteDatabase db = DbHelper.getInstance(context).getReadableDatabase();
    
    // No row limit here, unlike the call log query; the caller must close the cursor.
    Cursor c =db.query(CallLogTables.CONNECT_LOG.getTableName(), null, null, null, null, null, ConnectLogCol.TIME.getName() + " desc");

    return c;
    
  }
  
  public static void insertNumber(Context context, String anr, String name) {
    // A null or empty number is skipped without writing; a null name is stored as NULL.
    if (anr != null && anr.length() > 0) {

      SQLiteDatabase db = DbHelper.getInstance(context).getWritableDatabase();
      String tableName = CallLogTables.CONNECT_LOG.getTableName();

      long start = System.currentTimeMillis();

      // Add new log
      db.beginTransaction();
      ContentValues values = new ContentValues();
      values.put(ConnectLogCol.ANR.getName(), anr);
      values.put(ConnectLogCol.NAME.getName(), name);
      // Stored as the text of epoch milliseconds, so the text sort in getCursor matches time order
      // only while values have the same digit count, as current 13-digit times do.
      values.put(ConnectLogCol.TIME.getName(), String.valueOf(System.currentTimeMillis()));
      db.insert(tableName, null, values);
      db.setTransactionSuccessful();
      db.endTransaction();

    }
  }
}
