/*
 * Gives one view of a contact built from one of three sources: a device-local contact id, a JSON
 * string, or a GContact. Local contacts keep only id and name and read their phone numbers from
 * the device on each request. The two remote sources copy company, department, name, line status,
 * options and diversions once, at construction. Only the JSON constructor keeps a Contact, which
 * the extra-info methods read and parse into.
 */
package se.talrimex.one.db.contacts.wrapper;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import se.talrimex.one.db.contacts.LocalContacts;
import se.talrimex.one.gson.GContact;
import se.talrimex.one.gson.GDiversion;
import se.talrimex.one.gson.GPhoneNumber;
import se.talrimex.one.model.structs.Contact;
import se.talrimex.one.model.structs.Diversion;

public class ContactWrapper {
	
	private String mId;
	private String mCompany = "";
	private String mDepartment = "";
	private ArrayList<Diversion> mDiversion = null;
	private String mLineStatus = ""; 
	private String mName = null;
	private final boolean mIsLocalContact;
	ArrayList<ContactOption> mContactOptions = new ArrayList<ContactOption>();
	private String mSmsNumber = null;
	
	private Contact mExtraData;
	
	
	/**
	 * Null whenever no Contact was kept, which is the case after the id and GContact constructors.
	 */
	public ArrayList<ContactOption> getExtraWebInfo(){
		return (mExtraData == null) ? null : mExtraData.getExtraData();
	}
	
	public void setExtraWebInfo(JSONObject contact){
		try {
			mExtraData.parseExtraData(contact);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getCompany(){
		return mCompany ;
	}
	
	public String getDepartment(){
		return mDepartment ;
	}
	
	public ArrayList<Diversion> getDiversions(){
		return mDiversion ;
	}
	
	public String getLineStatus(){
		return mLineStatus;
	}

	public String getName() {
		return mName;
	}

	public String getTextMessageNumber() {
		return mSmsNumber;
	}

	/**
	 * For a local contact, clears and refills the same list object on every call, so a list
	 * returned earlier is changed too. Each phone row becomes an option named by its type column
	 * and valued by its number. Remote contacts return the list set at construction unchanged.
	 */
	public ArrayList<ContactOption> getContactOptions(Context context) {
		if(mIsLocalContact){
			mContactOptions.clear();
			Cursor c = LocalContacts.getPhoneNumbersWithType(context, mId);
			
			// An empty cursor leaves the list empty, but the cursor is still closed below.
			if (c.getCount() > 0) {
				for(int i=0; i < c.getCount(); i++){
					c.moveToPosition(i);
					final String type = c.getString(c.getColumnIndex(Phone.TYPE));
					final String number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					mContactOptions.add(new ContactOption(type, number));
				}
			}
			c.close();
		}
		return mContactOptions ;
	}
	
	/**
	 * Only local contacts are queried; a remote contact gives an empty array, never null.
	 */
	public String[] getAllNumbers(Context context){
		List<String> array = new ArrayList<String>();
		if(mIsLocalContact){
			Cursor c = LocalContacts.getPhoneNumbersWithType(context, mId);
			
			if (c.getCount() > 0) {
				for (int i = 0; i < c.getCount(); i++) {
					c.moveToPosition(i);
					final String number = c.getString(c
							.getColumnIndex(Phone.NUMBER));
					array.add(number);
				}
			}
			c.close();
		}
		return array.toArray(new String[array.size()]);
	}

	public String getId() {
		return mId;
	}

	public ContactWrapper(Context context, String id) {
		mId = id;
		mIsLocalContact = LocalContacts.isLocalContact(context, id);
		// Replaces the empty-string defaults from the field initialisers with null, so these
		// getters return null for local contacts.
		mCompany = null;
		mDepartment = null;
		mDiversion = null;
		mLineStatus = null;
		mName = null;
		if (mIsLocalContact) {
			mName = LocalContacts.getName(context, mId);
		}
		// Checked after the lookup, so any id that is not a local contact fails construction with
		// IllegalArgumentException.
		if(!mIsLocalContact)
			throw new IllegalArgumentException("Contact with id " + id + " should be a local contact");
	}
	
	public ContactWrapper(String contactContainer) {
		mIsLocalContact = false;
		try{
			// A parse failure is rethrown as IllegalArgumentException carrying the JSONException
			// as its cause.
			JSONObject json = new JSONObject(contactContainer);
			mExtraData = new Contact(json);
			mId = mExtraData.id;
			mCompany = mExtraData.company;
			mDepartment = mExtraData.department; 
			mName = mExtraData.name;
			mLineStatus = mExtraData.lineStatus;
			mContactOptions = mExtraData.getContactOptions();
			mDiversion = mExtraData.mDiversions;
			mSmsNumber = mExtraData.getSMSNumber();
		}catch(JSONException e){
			throw new IllegalArgumentException("Invalid contact container", e);
		}
	}

	public ContactWrapper(GContact contact) {
		mIsLocalContact = false;
		// The numeric id becomes a string, e.g. 42 gives "42". The SMS number stays null for this
		// source.
		mId = contact.getId()+"";
		mCompany = contact.organization;
		mDepartment = contact.department; 
		mName = contact.getName();
		mLineStatus = contact.lineStatus;
		ArrayList<ContactOption> cos = new ArrayList<ContactOption>();
		// Both phoneNumbers and diversions are iterated directly, so neither may be null.
		for (GPhoneNumber pn : contact.phoneNumbers)
			cos.add(new ContactOption(pn.type, pn.number));
		mContactOptions = cos;
		ArrayList<Diversion> diversions = new ArrayList<Diversion>();
		for (GDiversion div : contact.diversions) {
			diversions.add(GDiversion.convertGDiversionToOldFormat(div));
		}
		mDiversion = diversions;
	}

	public boolean isLocalContact() {
		return mIsLocalContact;
	}
}
