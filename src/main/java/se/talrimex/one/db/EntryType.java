/*
 * SQLite column type keywords, written by name into CREATE TABLE statements.
 */
package se.talrimex.one.db;

public enum EntryType {
	TEXT, INTEGER, LONG, REAL, BLOB;
}
