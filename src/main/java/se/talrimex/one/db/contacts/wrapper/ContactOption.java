/*
 * A name/value pair whose equals and hashCode look only at the value and ignore the name. Two
 * options with the same number but different type names are therefore equal and collapse to one
 * entry in hash-based collections.
 */
package se.talrimex.one.db.contacts.wrapper;

import org.apache.http.NameValuePair;

public class ContactOption implements NameValuePair {
	
	private String mValue;
	private String mName;
	
	@Override
	public String toString() {
		return "ContactOption [mValue=" + mValue + ", mName=" + mName + "]";
	}

	public ContactOption(String name, String value){
		mValue = value;
		mName = name;
	}

	@Override
	public String getName() {
		return mName ;
	}


	@Override
	public String getValue() {
		return mValue;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash is 31 for a null value, otherwise 31 plus the value's hash, which keeps it
		// consistent with equals.
		result = prime * result + ((mValue == null) ? 0 : mValue.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ContactOption other = (ContactOption) obj;
		if (mValue == null) {
			if (other.mValue != null)
				return false;
		} else if (!mValue.equals(other.mValue))
			return false;
		return true;
	}

}
