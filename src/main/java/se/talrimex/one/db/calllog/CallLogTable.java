/*
 * Stores a snapshot of the call log in the call_log table and reads it back. updateCallLog
 * replaces the whole table contents, and getCallLog returns the newest fifty rows ordered by the
 * time column. The nested column enum supplies the column names and types that CallLogTables uses
 * to build the table.
 */
package se.talrimex.one.db.calllog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Locale;

import se.talrimex.one.db.Column;
import se.talrimex.one.db.DbHelper;
import se.talrimex.one.db.EntryType;

public class CallLogTable {
  
  public enum CallLogCol implements Column {
    TYPE (EntryType.TEXT),
    TIME (EntryType.TEXT),
    ANR  (EntryType.TEXT),
    REMOTE_ID (EntryType.TEXT),
    NAME (EntryType.TEXT);
    
    private EntryType mEntryType;
       
    private CallLogCol (EntryType type) {
      mEntryType = type;
    }
    
    public String getType() {
      return mEntryType.toString();
    }
    
    public String getName() {
      // Locale.ROOT keeps a name such as TIME lowercased to time whatever the device locale, so it
      // matches the column created from the same method.
      return this.toString().toLowerCase(Locale.ROOT);
    }
    
  }
  
  public static void updateCallLog(Context context, ArrayList<ContentValues> values) {
    
    SQLiteDatabase db = DbHelper.getInstance(context).getWritableDatabase();
    String tableName = CallLogTables.CALL_LOG.getTableName();
      
    long start = System.currentTimeMillis();
    
    // Remove old log
    db.beginTransaction();
    // The delete and the inserts share one transaction, so clearing and refilling are committed
    // together.
    db.delete(tableName, null, null);
    
    // Add new log
    for(ContentValues value: values) {
      db.insert(tableName, null, value);
    }
    
    db.setTransactionSuccessful();
    db.endTransaction();
    
  }
 
  public static Cursor getCallLog(Context context) {
    
    SQLiteDatabase db = DbHelper.getInstance(context).getReadableDatabase();
    
    Cursor c=db.query(CallLogTables.CALL_LOG.getTableName(),
        null, null, null, null, null, 
        CallLogCol.TIME.getName()+" desc", "50");

    // The caller owns the returned cursor and must close it.
    return c;
    
  }
  
}
