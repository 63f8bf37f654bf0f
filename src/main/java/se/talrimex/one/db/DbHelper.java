/*
 * Keeps one process-wide SQLiteOpenHelper for the app database and defines its schema. On first
 * creation it runs each CREATE string from the profile and call-log table enums, then creates the
 * traffic and crash tables with inline SQL. Any version change drops every one of those tables and
 * recreates them, so stored rows are lost rather than migrated.
 */
package se.talrimex.one.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import se.talrimex.one.db.calllog.CallLogTables;
import se.talrimex.one.db.profiles.ProfileTables;

public class DbHelper extends SQLiteOpenHelper {

  private static       DbHelper    _instance;

  /**
   * Raising this number makes onUpgrade wipe and rebuild every table on existing installs.
   */
  public  static final int        DATABASE_VERSION = 60;
  public  static final String     DATABASE_NAME = "telenorone.db";

  /**
   * Synchronized so that concurrent first calls build only one helper; the context passed on any
   * later call is not used.
   */
  public static synchronized DbHelper getInstance(Context context) {
  	if (_instance == null) {
  		_instance = new DbHelper(context);
  	}
    return _instance;
  }

  private DbHelper(Context context) {
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase database) {
    for (ProfileTables table : ProfileTables.values()) {
      database.execSQL(table.getCreateString());
    }
    
    for (CallLogTables table : CallLogTables.values()) {
      database.execSQL(table.getCreateString());
    }
    
    // Traffic log table
    database.execSQL("CREATE TABLE traffic (_id INTEGER PRIMARY KEY, timestamp TEXT, username TEXT, type INTEGER, uri TEXT, network TEXT, duration INTEGER, data TEXT, signal_strength INTEGER);");
    
    // Crash log table
    database.execSQL("CREATE TABLE crash (_id INTEGER PRIMARY KEY, timestamp TEXT, username TEXT, message TEXT, trace TEXT);");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    Log.w("Telenor One", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

    for (ProfileTables table : ProfileTables.values()) {
      db.execSQL(table.getDropString());
    }
    
    for (CallLogTables table : CallLogTables.values()) {
      db.execSQL(table.getDropString());
    }
    
    db.execSQL("DROP TABLE IF EXISTS traffic;");
    db.execSQL("DROP TABLE IF EXISTS crash;");
    
    // The drops must finish before this call, because the traffic and crash CREATE statements have
    // no IF NOT EXISTS and would fail on tables that still exist.
    onCreate(db);

  }
}
