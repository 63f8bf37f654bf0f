/*
 * Column names and SQL type words that table enums supply for CREATE statements.
 */
package se.talrimex.one.db;

public interface Column {
	
	public String getName();
  public String getType();
  
}
