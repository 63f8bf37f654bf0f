/*
 * Static helpers that store and read crash reports in the crash table through the shared DbHelper.
 * insert stamps each row with the current time and the username, or a placeholder when there is
 * none. getLatestCrashes returns the newest rows of the current user together with the placeholder
 * rows. delete trims the current user's rows to the newest N, and getCount counts them. The
 * current username comes from OneApplication, so the context's application must be a
 * OneApplication.
 */
package se.talrimex.one.db.crash;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import se.talrimex.one.OneApplication;
import se.talrimex.one.db.DbHelper;

public class CrashDbHelper {
	
	private CrashDbHelper() {
	}
	
	public static void insert(Context context, String username, String message, String trace) {
		// Crashes without a user are stored under this placeholder, which getLatestCrashes also
		// matches, so they are still reported after login.
		if (username == null){
			username = "logged_out_user";
		}

		ContentValues contentValues = new ContentValues();


		contentValues.put(CrashTable.COLUMN_TIMESTAMP, System.currentTimeMillis());
		contentValues.put(CrashTable.COLUMN_USERNAME, username);
		contentValues.put(CrashTable.COLUMN_MESSAGE, message);
		contentValues.put(CrashTable.COLUMN_TRACE, trace);

		DbHelper dbHelper = DbHelper.getInstance(context);
		SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();

		// The insert is committed only because setTransactionSuccessful runs before
		// endTransaction.
		writableDatabase.beginTransaction();
		writableDatabase.insert(CrashTable.NAME, null, contentValues);
		writableDatabase.setTransactionSuccessful();
		writableDatabase.endTransaction();
	}

	public static Cursor getLatestCrashes(Context context, int maxDbSize) {
		String username = ((OneApplication) context.getApplicationContext()).getUsername();
		DbHelper dbHelper = DbHelper.getInstance(context);
		SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();

		// With maxDbSize 10 this returns at most 10 rows, newest first, mixing the user's rows
		// with placeholder rows. A null username becomes the string "null" here. The caller must
		// close the cursor.
		return readableDatabase.rawQuery("SELECT * FROM " + CrashTable.NAME + " WHERE " + CrashTable.COLUMN_USERNAME + " = ?" + " OR "
				+ CrashTable.COLUMN_USERNAME + " = " + "'" + "logged_out_user" + "'" + " ORDER BY " + CrashTable.COLUMN_TIMESTAMP + " DESC" + " LIMIT "
				+ maxDbSize, new String[] { String.valueOf(username) });
	}

	public static void delete(Context context, int maxDbSize) {
		String username = ((OneApplication) context.getApplicationContext()).getUsername();
		Log.d("CrashDBHelper", "delete before: " + CrashDbHelper.getCount(context));
		// Keeps the user's rows whose timestamp is among their newest maxDbSize; with 15 rows and
		// maxDbSize 10 the 5 oldest go. A row sharing a timestamp with a kept row is also kept.
		// Placeholder rows are never deleted here.
		String str = "DELETE FROM " + CrashTable.NAME + " WHERE " + CrashTable.COLUMN_USERNAME + " = ?" + " AND " + CrashTable.COLUMN_TIMESTAMP
				+ " NOT IN (" + "SELECT " + CrashTable.COLUMN_TIMESTAMP + " FROM " + CrashTable.NAME + " WHERE " + CrashTable.COLUMN_USERNAME + " = ?"
				+ " ORDER BY " + CrashTable.COLUMN_TIMESTAMP + " DESC" + " LIMIT " + maxDbSize + ")";

		DbHelper dbHelper = DbHelper.getInstance(context);
		SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();

		writableDatabase.execSQL(str, new Object[] { String.valueOf(username), String.valueOf(username) });
		Log.d("CrashDBHelper", "delete after: " + CrashDbHelper.getCount(context));

	}

	public static int getCount(Context context) {
		int crashCount = 0;
		String username = ((OneApplication) context.getApplicationContext()).getUsername();

		DbHelper dbHelper = DbHelper.getInstance(context);
		SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();

		Cursor cursor = readableDatabase.rawQuery("SELECT count (*) FROM " + CrashTable.NAME + " WHERE " + CrashTable.COLUMN_USERNAME + " = ?", new String[] { String.valueOf(username) });

		// A count query always yields one row, so moveToFirst succeeds even when no row matches.
		cursor.moveToFirst();

		crashCount = cursor.getInt(0);
		cursor.close();

		return crashCount;
	}

}
