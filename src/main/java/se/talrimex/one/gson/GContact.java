/*
 * Models a directory contact read from JSON, plus the fields backup, local and localKey, which
 * carry no JSON name. Getters turn the raw fields into display values: numbers with a plus or a
 * leading zero, a name and a title split from the combined name field, and a title looked up in
 * the info categories. Equality and hashing use the numeric id only.
 */
package se.talrimex.one.gson;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import se.talrimex.one.v2.util.TextUtils;

public class GContact {
	@SerializedName("id")
	public int id;
	@SerializedName("name")
	public String name = null;
	@SerializedName("email")
	private String email = null;
	@SerializedName("organization")
	public String organization = null;
	@SerializedName("department")
	public String department = null;
	@SerializedName("availableAt")
	private String availableAt = null;
	@SerializedName("diversions")
	public ArrayList<GDiversion> diversions = null;
	@SerializedName("phoneNumbers")
	public ArrayList<GPhoneNumber> phoneNumbers = null;
	@SerializedName("lineStatus")
	public String lineStatus = null;
	@SerializedName("info1")
	private ArrayList<GCategory> info1 = null;
	@SerializedName("info2")
	private ArrayList<GCategory> info2 = null;
	@SerializedName("info3")
	private ArrayList<GCategory> info3 = null;
	@SerializedName("info4")
	private ArrayList<GCategory> info4 = null;
	
	public boolean backup = false;
	public boolean local = false;

	public String localKey;
	
	@Override
	public String toString() {
		return "GContact [id="
                + this.id + ", name=" + this.name + ", email=" + this.email
                + ", organization=" + this.organization + ", department="
                + this.department + ", availableAt=" + this.availableAt
                + ", diversions=" + this.diversions + ", phoneNumbers="
                + this.phoneNumbers + ", lineStatus=" + this.lineStatus
                + ", info1=" + this.info1 + ", info2=" + this.info2
                + ", info3=" + this.info3 + ", info4=" + this.info4 + "]";
    }

	public String[] getNumbers() {
		if (this.phoneNumbers == null || this.phoneNumbers.size() == 0) {
			return new String[0];
		}
		else {
			String[] res = new String[this.phoneNumbers.size()];
			for (int i = 0; i < this.phoneNumbers.size(); i++) {
				// Each stored number passes through TextUtils.plusify, and the array keeps the
				// list order.
				res[i] = TextUtils.plusify(this.phoneNumbers.get(i).number);
			}
			return res;
		}
	}

	public String[] getNumbersWithoutCountryCode() {
		if (this.phoneNumbers == null || this.phoneNumbers.size() == 0) {
			return new String[0];
		}
		else {
			String[] res = new String[this.phoneNumbers.size()];
			for (int i = 0; i < this.phoneNumbers.size(); i++) {
				String num = this.phoneNumbers.get(i).number;
				// Numbers longer than two characters that do not start with 0 lose their first two
				// characters and gain a 0, e.g. "46812345" becomes "0812345"; other numbers are
				// copied unchanged.
				if(num.length() > 2 && !num.startsWith("0")) {
					res[i] = "0"+this.phoneNumbers.get(i).number.substring(2);					
				}
				else {
					res[i] = this.phoneNumbers.get(i).number;
				}
			}
			return res;
		}
	}

	public String getMobile() {
		// Defaults to the first number; the loop does not stop early, so the last entry of type
		// "MOBILE" wins.
		String mobileNumber = this.phoneNumbers.get(0).number;

		for (GPhoneNumber numbers : this.phoneNumbers) {
			if (numbers.type.equals("MOBILE")) {
				mobileNumber = numbers.number;

			}
		}
		return mobileNumber;
	}

	public String getEmail() {
		// A null email becomes an empty string, as in the department and organization getters.
		if(null == email)
			return "";
		else
			return email;
	}
	
	public String getDepartment() {
		if(null == department)
			return "";
		else
			return department;
	}
	
	public String getOrganization() {
		if(null == organization)
			return "";
		else
			return organization;
	}
	
	public int getId() {
		return this.id;
	}

	public String getName() {
		// The name field holds a name and a title separated by ", ": for "A, B, C" this returns
		// "A", and getTitle returns "B C".
		String[] names = name.split(", ");
		// Input made only of separators splits to an empty array, so "" is returned.
		return names.length >= 1 ? names[0] : "";
	}

	public String getTitle() {
		String res;
		String[] names = name.split(", ");
		if (names.length > 1) {
			res = names[1];
			for (int i = 2; i < names.length; i++) {
				res += " "+names[i];
			}
		}
		else {
			res = "";
		}
		return res;

	}

	public String getTitleFromInfo() {
	    
	    // Categories are searched in order from info1 to info4, so a match in info1 wins.
	    ArrayList<GCategory> combinedInfo = new ArrayList<GCategory>();

	      if(info1 != null) 
	          combinedInfo.addAll(info1);
	    
        if(info2 != null) 
            combinedInfo.addAll(info2);
        
        if(info3 != null) 
            combinedInfo.addAll(info3);
        
        if(info4 != null) 
            combinedInfo.addAll(info4);
	    
		for (GCategory cat : combinedInfo) {
			for (GCategoryEntry gce : cat.entries) {
				// Keys are compared ignoring case; the first match returns its value, or "" if
				// that value is null.
				if (gce.key.equalsIgnoreCase("titel")) {
					return gce.value != null ? gce.value : "";
				}
			}
		}
		return "";
	}

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only id is hashed, matching equals.
        result = prime * result + id;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        GContact other = (GContact) obj;
        if (id != other.id)
            return false;
        return true;
    }
    
    
}
