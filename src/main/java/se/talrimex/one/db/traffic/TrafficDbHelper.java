/*
 * Records network-traffic entries in the traffic table and reads them back for the current user.
 * insert builds a row from the call details and an analytics Event, and writes it in its own
 * transaction. getLatestSuccessful and getLatestUnsuccessful return newest-first cursors of type 0
 * or type 1 rows, covering both the current user and the 'logged_out_user' placeholder. delete
 * trims the current user's rows to a maximum count, and getCount reports how many rows that user
 * has. Every method is static and goes through the DbHelper singleton's database, and callers must
 * close the cursors they are given.
 */
package se.talrimex.one.db.traffic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import se.talrimex.one.OneApplication;
import se.talrimex.one.analytics.gav4.event.Event;
import se.talrimex.one.db.DbHelper;

/**
 * Static-only helper; the private constructor below prevents instances.
 */
public class TrafficDbHelper {

    /**
     * One instance is shared by every insert call, so insert clears it first to keep values from
     * the previous row out of the next.
     */
    private static ContentValues sContentValues = new ContentValues();

    private TrafficDbHelper() {
    }

    /**
     * Writes one row. The Event supplies the data column from its label and the signal_strength
     * column from its value, so event must be non-null.
     */
    public static synchronized void insert(Context context, String username, int type, String uri, String network,
            int duration, Event event) {
        // A null username is stored as the placeholder 'logged_out_user'. The getLatest queries
        // match this placeholder explicitly, so these rows are still returned after a user logs
        // in.
        if (username == null) {
            username = "logged_out_user";
        }

        sContentValues.clear();

        // Milliseconds since the epoch. The getLatest queries sort on this value, and delete uses
        // it as the key for which rows to keep.
        sContentValues.put(TrafficTable.COLUMN_TIMESTAMP, System.currentTimeMillis());
        sContentValues.put(TrafficTable.COLUMN_USERNAME, username);
        sContentValues.put(TrafficTable.COLUMN_TYPE, type);
        // A null uri is stored as the literal text "null", not SQL NULL.
        sContentValues.put(TrafficTable.COLUMN_URI, (uri == null) ? "null" : uri);
        sContentValues.put(TrafficTable.COLUMN_NETWORK, network);
        sContentValues.put(TrafficTable.COLUMN_DURATION, duration);
        sContentValues.put(TrafficTable.COLUMN_DATA, event.getLabel());
        sContentValues.put(TrafficTable.COLUMN_SIGNAL_STRENGTH, event.getValue());

        // A single insert is wrapped in a transaction. SQLiteDatabase.insert returns -1 on failure
        // instead of throwing, so the transaction is still marked successful.
        SQLiteDatabase database = DbHelper.getInstance(context).getWritableDatabase();
        database.beginTransaction();
        database.insert(TrafficTable.NAME, null, sContentValues);
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    // Return the x latest successful entries of the current user and of the logged out user.
    public static Cursor getLatestSuccessful(Context context, int number) {
        // String.valueOf below turns a null username into "null". insert never stores that value,
        // so in that case only placeholder rows match.
        String username = ((OneApplication) context.getApplicationContext()).getUsername();
        StringBuilder queryBuilder = new StringBuilder();

        queryBuilder.append("SELECT * FROM ");
        queryBuilder.append(TrafficTable.NAME);
        queryBuilder.append(" WHERE ");
        queryBuilder.append(TrafficTable.COLUMN_TYPE);
        // Type 0 selects the successful entries, and getLatestUnsuccessful selects type 1 with the
        // same query otherwise.
        queryBuilder.append(" = 0");
        queryBuilder.append(" AND (" + TrafficTable.COLUMN_USERNAME + " = ? OR " +
                TrafficTable.COLUMN_USERNAME + " = 'logged_out_user')");
        queryBuilder.append(" ORDER BY ");
        queryBuilder.append(TrafficTable.COLUMN_TIMESTAMP);
        // number is appended as text. For example, 5 gives at most the five newest rows. SQLite
        // treats a negative LIMIT as no limit.
        queryBuilder.append(" DESC LIMIT ");
        queryBuilder.append(number);

        // The cursor is returned open, and the caller is responsible for closing it.
        return DbHelper.getInstance(context).getReadableDatabase().rawQuery(queryBuilder.toString(),
                new String[] {String.valueOf(username)});
    }

    // Return the x latest unsuccessful entries of the current user and of the logged out user.
    public static Cursor getLatestUnsuccessful(Context context, int number) {
        String username = ((OneApplication) context.getApplicationContext()).getUsername();
        StringBuilder queryBuilder = new StringBuilder();

        queryBuilder.append("SELECT * FROM ");
        queryBuilder.append(TrafficTable.NAME);
        queryBuilder.append(" WHERE ");
        queryBuilder.append(TrafficTable.COLUMN_TYPE);
        queryBuilder.append(" = 1");
        queryBuilder.append(" AND (" + TrafficTable.COLUMN_USERNAME + " = ? OR " +
                TrafficTable.COLUMN_USERNAME + " = 'logged_out_user')");
        queryBuilder.append(" ORDER BY ");
        queryBuilder.append(TrafficTable.COLUMN_TIMESTAMP);
        queryBuilder.append(" DESC LIMIT ");
        queryBuilder.append(number);

        return DbHelper.getInstance(context).getReadableDatabase().rawQuery(queryBuilder.toString(),
                new String[] {String.valueOf(username)});
    }

    // Delete all entries from the current user, but keep the x latest entries
    public static void delete(Context context, int numberOfMaxEntries) {
        // Only rows stored under the current username are affected, so placeholder rows are never
        // trimmed here.
        String username = ((OneApplication) context.getApplicationContext()).getUsername();
        StringBuilder queryBuilder = new StringBuilder();
        // getCount runs an extra query before and after the delete, only to write debug log lines.
        Log.d("TrafficDBHelper", "delete before: " + getCount(context));
        queryBuilder.append("DELETE FROM ");
        queryBuilder.append(TrafficTable.NAME);
        queryBuilder.append(" WHERE ");
        queryBuilder.append(TrafficTable.COLUMN_USERNAME + " = ?");
        queryBuilder.append(" AND ");
        // Example: a user has seven rows with timestamps t1..t7 and numberOfMaxEntries is 5. The
        // subquery yields t7..t3, so t1 and t2 are deleted. A row whose timestamp equals a kept
        // one is also kept.
        queryBuilder.append(TrafficTable.COLUMN_TIMESTAMP + " NOT IN ");
        queryBuilder.append("(SELECT " + TrafficTable.COLUMN_TIMESTAMP);
        queryBuilder.append(" FROM " + TrafficTable.NAME);
        queryBuilder.append(" WHERE " + TrafficTable.COLUMN_USERNAME + " = ?");
        queryBuilder.append(" ORDER BY " + TrafficTable.COLUMN_TIMESTAMP + " DESC LIMIT " + numberOfMaxEntries + ")");

        // The username is bound twice, in placeholder order: first for the outer WHERE, then for
        // the subquery.
        DbHelper.getInstance(context).getWritableDatabase().execSQL(queryBuilder.toString(),
                new Object[] {String.valueOf(username), String.valueOf(username)});
        Log.d("TrafficDBHelper", "delete after: " + getCount(context));
    }

    /**
     * Counts only the current user's rows; placeholder rows are excluded.
     */
    public static int getCount(Context context) {
        String username = ((OneApplication) context.getApplicationContext()).getUsername();
        Cursor cursor = DbHelper
                .getInstance(context)
                .getReadableDatabase()
                .rawQuery(
                        "SELECT count (*) FROM " + TrafficTable.NAME + " WHERE " + TrafficTable.COLUMN_USERNAME + " = ?",
                        new String[] {String.valueOf(username)});
        // count(*) always yields exactly one row, so moveToFirst succeeds and an empty table gives
        // 0.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }
}
