/*
 * Models one caller-ID option read from JSON: a key such as COMMON, FIXED, MSISDN or HIDDEN, flags
 * for whether it is shown and selected, and an optional number. The key drives the class: it picks
 * the label resource, it is the only value sent to the API, and it is the sole basis of equals and
 * hashCode, so list lookups in GCLISettings match by key alone. The view builders and toStatusLine
 * all render the label, and for COMMON with a non-empty number they also show that number with a
 * leading plus.
 */
package se.talrimex.one.gson;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

import se.talrimex.one.R;
import se.talrimex.one.utils.FontUtils;

public class GCLISetting {
    /**
     * Key whose setting also displays its number; the other keys show only their label.
     */
    private static final String SPECIAL_CASE = "COMMON";


    @Expose
    @SerializedName("key")
    private String key = null;

    /**
     * Visible settings are the ones GCLISettings offers for selection.
     */
    @Expose
    @SerializedName("visible")
    boolean visible = false;

    /**
     * Marks the selected setting; GCLISettings.activateSetting clears it on every setting before
     * setting it on one.
     */
    @Expose
    @SerializedName("active")
    boolean active = false;
    
    @Expose
    @SerializedName("number")
    String number = null;

    /**
     * Copies all four fields and builds new String objects for key and number.
     */
    public GCLISetting(GCLISetting other) {
        key = new String(other.key);
        visible = other.visible;
        active = other.active;
        number = other.number == null ? null : new String(other.number);
    }
    
    public String getNumber(){
    	return number;
    }
    
    public int getStringResource(){
    	// Maps each known key to its label resource; any other key yields 0.
    	return key.equals("COMMON") ? R.string.cli_common : key.equals("FIXED") ? R.string.cli_landline : key.equals("MSISDN") ? R.string.cli_msisdn : key.equals("HIDDEN") ? R.string.cli_hidden : 0;
    }
    
    /**
     * Sends only the key, e.g. a FIXED setting becomes {"key":"FIXED"}; returns null if building
     * the object fails.
     */
    public String toApiParameter() {
    	JSONObject obj = null;
		try{
			obj = new JSONObject();
			obj.put("key", key);
		}catch(JSONException e){
			obj = null;
		}
		
		return obj != null ? obj.toString() : null;
    }

    public View toStatusView(Context context, View recycledView) {

    	View view = this.toView(context, recycledView);
    	TextView value = (TextView) view.findViewById(R.id.Value);
		// Puts the pen icon to the right of the value text; 0 in the other three positions means
		// no drawable there.
		value.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_hub_2_pen, 0);

    	return view;
    	
    }

    public View toView(Context context, View recycledView) {

        View view;
        // A new view is inflated without a parent; a recycled view is reused as is, and the value
        // and number fields are rewritten below.
        if(recycledView == null){
        	//No view provided, create a new one.
            LayoutInflater factory = LayoutInflater.from(context);

            view = factory.inflate(R.layout.cli_list_item, null);
        }else{
        	view = recycledView;
        }
        
        TextView title = (TextView) view.findViewById(R.id.Title);
        TextView value = (TextView) view.findViewById(R.id.Value);
        TextView numberView = (TextView) view.findViewById(R.id.Number);
        String number = getNumber();
        // Both branches set visibility, so a recycled row that showed a number hides it again.
        // E.g. COMMON with number "4612345" shows "+4612345", while FIXED shows no number row.
        if(key.equals(SPECIAL_CASE) && number != null && number.length() > 0){
        	numberView.setVisibility(TextView.VISIBLE);
        	numberView.setText("+"+number);
        }else{
        	numberView.setVisibility(TextView.GONE);
        }
        value.setText(context.getString(getStringResource()));

        return view;
    }

	public View toView2(Context context) {
        View view;
        LayoutInflater factory = LayoutInflater.from(context);
        // Always inflates a fresh view from a different layout; unlike toView it takes no recycled
        // view.
        view = factory.inflate(R.layout.cli_list_item_2, null);
        TextView value = (TextView) view.findViewById(R.id.Value);
        TextView numberView = (TextView) view.findViewById(R.id.Number);
        String number = getNumber();
        if(key.equals(SPECIAL_CASE) && number != null && number.length() > 0){
        	numberView.setVisibility(TextView.VISIBLE);
        	numberView.setText("+"+number);
        }else{
        	numberView.setVisibility(TextView.GONE);
        }
        value.setText(context.getString(getStringResource()));
		return view;
	}
	
	public View toDropDownView(Context context, View v){
		View view;
		if(v == null){
			LayoutInflater factory = LayoutInflater.from(context);

            view = factory.inflate(R.layout.cli_dropdown_item, null);
		}else {
			view = v;
		}
		
		// The regular font is loaded and applied on every call, including for recycled views.
		Typeface font = FontUtils.loadFont(FontUtils.Font.REGULAR, context.getAssets());
        TextView value = (TextView) view.findViewById(R.id.Value);
        String txt;
        txt = context.getString(getStringResource());
        // Appends the number on the same line, e.g. the label followed by " +4612345".
        if(key.equals(SPECIAL_CASE) && number != null && number.length() > 0){
        	txt += " +";
        	txt += number;
        }
        value.setTypeface(font);
        value.setText(txt);
		return view;
	}
	
	/**
	 * Plain-text form used by GCLISettings for its array of labels; it follows the same number
	 * rule as the views.
	 */
	public String toStatusLine(Context context){
		String status;
        status = context.getString(getStringResource());
        if(key.equals(SPECIAL_CASE) && number != null && number.length() > 0){
        	status += " +";
        	status += number;
        }
        return status;
    }


    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes only the key, consistent with equals.
        result = prime * result + ((key == null) ? 0 : key.hashCode());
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
        GCLISetting other = (GCLISetting) obj;
        // Two settings are equal when their keys match, and two null keys count as a match;
        // visible, active and number are ignored.
        if (key == null) {
            if (other.key != null)
                return false;
        }
        else if (!key.equals(other.key))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "GCLISetting [key=" + key + ", visible=" + visible + ", active=" + active + ", number=" + number +"]";
    }


}
