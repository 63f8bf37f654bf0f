/*
 * Holds a group member's login state, name and number, filled by Gson and passed between Android
 * components as a Parcelable. The Parcel constructor must read the fields in exactly the order
 * writeToParcel writes them.
 */
package se.talrimex.one.gson;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GGroupMember implements Parcelable {
	
	@SerializedName("loggedIn")
	public boolean loggedIn = false;
	
	@SerializedName("name")
	public String name = null;
	
	@SerializedName("number")
	public String number = null;
	
	public GGroupMember () {}

	/* Parcelable interface implementation */	
	public GGroupMember (Parcel aP) {
		// The boolean travels as an int, so any value other than 1 is read back as false.
		loggedIn = aP.readInt() == 1 ? true : false;
		name = aP.readString ();
		number = aP.readString ();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel aDest, int aFlags) {
		aDest.writeInt( loggedIn ? 1 : 0 );
		aDest.writeString( name );
		aDest.writeString( number );
	}
	/**
	 * Android looks up this static CREATOR field to rebuild instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<GGroupMember> CREATOR = new Parcelable.Creator<GGroupMember>() {
		@Override
		public GGroupMember createFromParcel(Parcel aIn) {
		    return new GGroupMember(aIn);
		}
		@Override
		public GGroupMember[] newArray(int size) {
		    return new GGroupMember[size];
		}
	};

}
