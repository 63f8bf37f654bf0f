/*
 * Enumerates the call-log tables and produces their SQL. Each constant's table name is its
 * lowercased name, and the CREATE string puts an _id primary key before one column per constant of
 * the matching column enum; DbHelper runs these statements.
 */
package se.talrimex.one.db.calllog;

import se.talrimex.one.db.Column;

public enum CallLogTables {
  CALL_LOG, CONNECT_LOG;
  
  public String getTableName() {
    return this.toString().toLowerCase();
  }
  
  
  public String getCreateString() {
    String s = "CREATE TABLE "+getTableName()+" (_id INTEGER PRIMARY KEY";
    CallLogTable.CallLogCol[] callLogCol = CallLogTable.CallLogCol.values();
    ConnectLogTable.ConnectLogCol[] connectLogCol = ConnectLogTable.ConnectLogCol.values();
    Column[] table = callLogCol;

    switch (this) { 
    case CALL_LOG:
      table = callLogCol;
      break;
    case CONNECT_LOG:
      table = connectLogCol;
      break;
    }
    
    for (Column item : table) {
      // For CALL_LOG this yields CREATE TABLE call_log (_id INTEGER PRIMARY KEY, type TEXT, time
      // TEXT, anr TEXT, remote_id TEXT, name TEXT);
      s += (", "+item.getName()+" "+item.getType());
    }
    s += ");";
    return s;
  }
  
  
  public String getDropString() {
    return "DROP TABLE IF EXISTS "+getTableName()+";";
  }
}
