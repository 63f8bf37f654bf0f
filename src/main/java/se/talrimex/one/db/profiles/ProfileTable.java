/*
 * Lists the profile table's columns as an enum. Each SQL column name is the lower-cased constant
 * name, and its SQL type comes from the column's EntryType.
 */
package se.talrimex.one.db.profiles;

import se.talrimex.one.db.Column;
import se.talrimex.one.db.EntryType;

import java.util.Locale;

public class ProfileTable {

	public enum ProfileCol implements Column {
		NAME(EntryType.TEXT),
		MSISDN(EntryType.TEXT),
		OBJECT(EntryType.TEXT);
		
		private EntryType mEntryType;
		
		ProfileCol(EntryType type){
			mEntryType = type;
		}
		
		@Override
		public String getType() {
			return mEntryType.toString();
		}

		@Override
		public String getName() {
			// Locale.ROOT makes lower-casing independent of the device locale, e.g. MSISDN gives
			// msisdn.
			return this.toString().toLowerCase(Locale.ROOT);
		}
		
	}

	
	
}
