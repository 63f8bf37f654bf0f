/*
 * Defines the traffic table's name, its column names, and its CREATE and DROP statements as
 * constants. This lets the queries in TrafficDbHelper and the schema statements share the same
 * identifiers.
 */
package se.talrimex.one.db.traffic;

public interface TrafficTable {

    String NAME = "traffic";

    String COLUMN_ID = "_id";
    String COLUMN_TIMESTAMP = "timestamp";
    String COLUMN_USERNAME = "username";
    String COLUMN_TYPE = "type";
    String COLUMN_URI = "uri";
    String COLUMN_NETWORK = "network";
    String COLUMN_DURATION = "duration";
    String COLUMN_DATA = "data";
    String COLUMN_SIGNAL_STRENGTH = "signal_strength";

    /**
     * _id is INTEGER PRIMARY KEY, which makes it the SQLite rowid, so inserts get an id assigned
     * automatically. The millisecond timestamp is stored in a TEXT column.
     */
    String CREATE = "CREATE TABLE " + NAME + ""
            + " (" + COLUMN_ID + " INTEGER PRIMARY KEY, "
            + COLUMN_TIMESTAMP + " TEXT, "
            + COLUMN_USERNAME + " TEXT, "
            + COLUMN_TYPE + " INTEGER, "
            + COLUMN_URI + " TEXT, "
            + COLUMN_NETWORK + " TEXT, "
            + COLUMN_DURATION + " INTEGER, "
            + COLUMN_DATA + " TEXT, "
            + COLUMN_SIGNAL_STRENGTH + " INTEGER);";

    /**
     * IF EXISTS lets this statement run even when the table has not been created.
     */
    String DROP = "DROP TABLE IF EXISTS " + NAME + ";";

}
