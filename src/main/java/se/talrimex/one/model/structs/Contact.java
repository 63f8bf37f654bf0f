/*
 * Builds a contact from a JSON object. Scalar fields are copied, and the "phoneNumbers" array is
 * read twice, once into a type-to-number map and once into an ordered option list. The
 * "diversions" array becomes Diversion objects. The four "info1" to "info4" arrays are then merged
 * into a deduplicated list of extra options, so that step must run last, after the phone options,
 * email and category list exist. getContactOptions and the number getters read only this parsed
 * state, and nothing is parsed again after construction.
 */
package se.talrimex.one.model.structs;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.talrimex.one.db.contacts.wrapper.ContactOption;

public class Contact {

    public String name;
    public String email;
    public String company;
    public String department;
    public String id;
    public String lineStatus;
    /**
     * Keyed by number type such as "MOBILE", "SMS" or "FIXED"; if two entries share a type, the
     * later one overwrites the earlier, while mContactOptions keeps both.
     */
    public HashMap<String, String> mPhoneNumberMap;
    private ArrayList<ContactOption> mContactOptions;
    public ArrayList<Diversion> mDiversions;
    private ArrayList<ContactOption> mCategories;

    public Contact(JSONObject obj) throws JSONException {
        id = obj.getString("id");
        email = obj.getString("email");
        company = obj.getString("organization");
        department = obj.getString("department");
        name = obj.getString("name");
        lineStatus=obj.getString("lineStatus");
        mPhoneNumberMap = getPhoneNumberMap(obj.getJSONArray("phoneNumbers"));
        mContactOptions = getContactOptionList(obj.getJSONArray("phoneNumbers"));
        mDiversions = parseDiversions(obj.getJSONArray("diversions"));
        // A JSON null comes back from getString as the text "null", so these checks turn that text
        // back into a Java null for the three optional fields.
        if (company != null && company.equals("null")) {
            company = null;
        }
        if (department != null && department.equals("null")) {
            department = null;
        }
        if (email != null && email.equals("null")) {
            email = null;
        }
        // Created before parseExtraData because parseExtraInfoObject both checks and appends to
        // this list.
        mCategories = new ArrayList<>();
        parseExtraData(obj);
    }

    public ArrayList<ContactOption> getExtraData() {
        return mCategories;
    }

    private ArrayList<ContactOption> getContactOptionList(JSONArray numberArray)
            throws JSONException {
        ArrayList<ContactOption> temp = new ArrayList<>();
        if (numberArray != null) {
            for (int i = 0; i < numberArray.length(); i++) {
                JSONObject jso = numberArray.getJSONObject(i);
                String type = jso.getString("type");
                String number = jso.getString("number");
                temp.add(new ContactOption(type, number));
            }
        }
        return temp;
    }

    private HashMap<String, String> getPhoneNumberMap(JSONArray array) throws JSONException {
        HashMap<String, String> temp = new HashMap<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jso = array.getJSONObject(i);
                String type = jso.getString("type");
                String number = jso.getString("number");
                temp.put(type, number);
            }
        }
        return temp;
    }

    private ArrayList<Diversion> parseDiversions(JSONArray diversionArray) throws JSONException {
        ArrayList<Diversion> diversions = new ArrayList<>();
        if (diversionArray != null) {
            for (int i = 0; i < diversionArray.length(); i++) {
                diversions.add(new Diversion(diversionArray.getJSONObject(i)));
            }
        }
        return diversions;
    }

    /**
     * Returns a fresh list, so callers can change it without touching mContactOptions; the email
     * is appended last as an "EMAIL" option when it is non-empty.
     */
    public ArrayList<ContactOption> getContactOptions() {
        ArrayList<ContactOption> options = new ArrayList<>();
        for (ContactOption s : mContactOptions) {
            options.add(s);
        }
        if (email != null && email.length() > 0 && !email.equals("null")) {
            options.add(new ContactOption("EMAIL", email));
        }
        return options;
    }

    public void parseExtraData(JSONObject obj) throws JSONException {
        JSONArray info1 = obj.getJSONArray("info1");
        parseExtraInfoObject(info1);
        JSONArray info2 = obj.getJSONArray("info2");
        parseExtraInfoObject(info2);
        JSONArray info3 = obj.getJSONArray("info3");
        parseExtraInfoObject(info3);
        JSONArray info4 = obj.getJSONArray("info4");
        parseExtraInfoObject(info4);
    }

    /**
     * Each array element holds an "entry" array of key/value pairs. A pair is kept only if no
     * equal option is already in the categories or phone options (equality is ContactOption's
     * equals) and its value differs from the email, so info arrays that repeat a number or the
     * email add nothing.
     */
    private void parseExtraInfoObject(JSONArray info1) throws JSONException {
        if (info1 == null||info1.length()==0) {
            return;
        }
        for (int i = 0; i < info1.length(); i++) {
            JSONObject obj1 = info1.getJSONObject(i);
            JSONArray entry = obj1.getJSONArray("entry");
            for (int j = 0; j < entry.length(); j++) {
                JSONObject obj = entry.getJSONObject(j);
                String key = obj.getString("key");
                String value = obj.getString("value");
                ContactOption option = new ContactOption(key, value);
                if (!mCategories.contains(option) && !mContactOptions.contains(option) && !option
                        .getValue().equals(email)) {
                    mCategories.add(option);
                }
            }
        }
    }

    public String getMobile() {
        return mPhoneNumberMap.get("MOBILE");
    }

    public String getSMSNumber() {
        return mPhoneNumberMap.get("SMS");
    }

    public String getFixed() {
        return mPhoneNumberMap.get("FIXED");
    }
}
