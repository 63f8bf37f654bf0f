/*
 * Names the crash table and its columns and holds its create and drop SQL. _id is an integer
 * primary key; every other column, timestamp included, is declared TEXT.
 */
package se.talrimex.one.db.crash;

public interface CrashTable {
	
	String COLUMN_MESSAGE = "message";
	String COLUMN_TRACE = "trace";
	String COLUMN_USERNAME = "username";
	String COLUMN_TIMESTAMP = "timestamp";
	String COLUMN_ID = "_id";
	String NAME = "crash";
	
	String CREATE = "CREATE TABLE " + NAME + " (" + CrashTable.COLUMN_ID + " INTEGER PRIMARY KEY, " + CrashTable.COLUMN_TIMESTAMP + " TEXT, " + CrashTable.COLUMN_USERNAME + " TEXT, " + CrashTable.COLUMN_MESSAGE + " TEXT, "
			+ CrashTable.COLUMN_TRACE + " TEXT"
			+ ");";
	
	String DROP = "DROP TABLE IF EXISTS " + NAME + ";";

}
