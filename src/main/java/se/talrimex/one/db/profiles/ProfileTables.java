/*
 * The single PROFILES constant names the profiles table and builds its SQL from the ProfileCol
 * columns. Static helpers read, insert or update, and delete rows through the shared DbHelper.
 * Reads by cursor and every write are tied to the current MSISDN from OneApplication. Lookups and
 * deletes by row id do not filter by MSISDN.
 */
package se.talrimex.one.db.profiles;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import se.talrimex.one.OneApplication;
import se.talrimex.one.db.Column;
import se.talrimex.one.db.DbHelper;
import se.talrimex.one.db.profiles.ProfileTable.ProfileCol;

public enum ProfileTables {
	PROFILES;

	public String getTableName() {
		return this.toString().toLowerCase(Locale.ROOT);
	}

	public String getCreateString() {
		// Appends each column in enum declaration order (name, msisdn, object) after _id, each
		// followed by its type string, e.g. "CREATE TABLE profiles (_id INTEGER PRIMARY KEY, name
		// …, msisdn …, object …);".
		String str = "CREATE TABLE " + getTableName() + " (_id INTEGER PRIMARY KEY";

		for (Column col : ProfileCol.values()) {
			str += ", ";
			str += col.getName();
			str += " ";
			str += col.getType();
		}
		str += ");";
		return str;
	}

	public String getDropString() {
		String str = "DROP TABLE IF EXISTS " + getTableName() + ";";
		return str;
	}

	public static Cursor getCursor(Context context){
		DbHelper dbHelper = DbHelper.getInstance(context);
		SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
		String msisdn = ((OneApplication) context.getApplicationContext()).getMSISDN();
		// Returns all columns of the rows stored under the current MSISDN; the caller must close
		// the cursor.
		Cursor cursor = writableDatabase.query(PROFILES.getTableName(), null, ProfileCol.MSISDN.getName() + " = ?", new String[]{ msisdn }, null, null, null);
		return cursor;
	}

	public static void insertProfile(Context context, long rowId, String name, String object) {
		DbHelper dbHelper = DbHelper.getInstance(context);
		SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
		String tableName = PROFILES.getTableName();
		long timestampt = System.currentTimeMillis();
		writableDatabase.beginTransaction();
        String msisdn = ((OneApplication) context.getApplicationContext()).getMSISDN();
		ContentValues contentValues = new ContentValues();
		contentValues.put(ProfileCol.NAME.getName(), (name));
		contentValues.put(ProfileCol.MSISDN.getName(), msisdn);
		contentValues.put(ProfileCol.OBJECT.getName(), (object));

		// A rowId of -1 inserts a new row. Any other value updates the row with that _id and also
		// rewrites its msisdn to the current one. If no row has that _id, nothing is written.
		if (rowId == -1) {
			writableDatabase.insert(tableName, null, contentValues);

		} else {
			writableDatabase.update(tableName, contentValues, "_id = ?", new String[] { String.valueOf(rowId) });

		}
		// Marking success before endTransaction is what commits the write.
		writableDatabase.setTransactionSuccessful();
		writableDatabase.endTransaction();

	}

	public static void delete(Context context, long rowId) {
		long timestamp = System.currentTimeMillis();
		DbHelper dbHelper = DbHelper.getInstance(context);
		SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
		String tableName = PROFILES.getTableName();
		writableDatabase.delete(tableName, "_id= ?", new String[] { String.valueOf(rowId) });
	}

	public static Cursor getProfileForRowId(Context context, long rowId) {
		DbHelper dbHelper = DbHelper.getInstance(context);
		SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
		String tableName = PROFILES.getTableName();
		// Matches on _id only, so a row stored under another MSISDN is returned too; the caller
		// closes the cursor.
		Cursor cursor = writableDatabase.query(tableName, null, "_id= ?", new String[] { String.valueOf(rowId) }, null, null, null);
		return cursor;

	}

}
