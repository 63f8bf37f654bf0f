/*
 * Holds the list of caller-ID settings and answers the questions a picker needs. Lists shown to
 * the user are the visible subset in original order, and the indexes from indexOfSetting and
 * getActiveIndex are positions in that subset, not in the full list. Selection goes through
 * activateSetting, which relies on GCLISetting equality by key.
 */
package se.talrimex.one.gson;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import se.talrimex.one.GlobalState;

public class GCLISettings {
    @SerializedName("settings")
    ArrayList<GCLISetting> settings = null;

    /**
     * Deep copy: each element is copied, so changing active on the copy leaves the original alone.
     */
    public GCLISettings(GCLISettings other) {
        settings = new ArrayList<GCLISetting>();
        for(GCLISetting s : other.settings){
            settings.add(new GCLISetting(s));
        }
    }

    public ArrayList<GCLISetting> getAvailableSettings(){
        //get the settings with visible == true
        ArrayList<GCLISetting> res = new ArrayList<GCLISetting>();
        for(GCLISetting s : settings){
            if(s.visible){
                res.add(s);
            }
        }
        return res;
    }
    
    public String[] getAvailableSettingsAsArray(){
        if(settings == null || settings.size() == 0){
        	return new String[0];
        }else{
        	// Labels come from the visible subset, so index i here matches indexOfSetting and
        	// getActiveIndex.
        	ArrayList<GCLISetting> available = getAvailableSettings();
        	String[] res = new String[available.size()];
        	for(int i=0; i < available.size(); i++){
        		res[i] = available.get(i).toStatusLine(GlobalState.getContext());
        	}
            return res;
        }
    }
    
    public GCLISetting getActiveSetting(){
    	for(GCLISetting gct : settings){
    		if(gct.active){
    			return gct;
    		}
    	}
    	return null;
    }
    
    public void activateSetting(GCLISetting gclisetting){
    	// Clears every flag first so at most one setting is active afterwards; if no setting has
    	// an equal key, none stays active.
    	for(GCLISetting gct : settings){
    		gct.active = false;
    	}
		int i = settings.indexOf(gclisetting);
		if(i != -1){
			settings.get(i).active = true;
			Log.e("Telenor One", "Setting "+gclisetting + " "+settings.get(i));
		}else{
			Log.e("Telenor One", "Hey, index of "+gclisetting+" was "+i);
		}
    }
    
    public boolean canChangeSettings(){
    	// Counts all settings, hidden ones included.
    	return settings != null && settings.size() > 1;
    }
    
    public int indexOfSetting(GCLISetting gclisetting){
    	ArrayList<GCLISetting> settings = getAvailableSettings();
    	// Returns -1 when the setting is hidden or absent.
    	return settings != null ? settings.indexOf(gclisetting) : 0;
    }

    public int getActiveIndex() {
        GCLISetting set = getActiveSetting();
        // Returns -1 when nothing is active or when the active setting is not visible.
        return set != null ? getAvailableSettings().indexOf(set) : -1;
    }

    @Override
    public String toString() {
        return "GCLISettings [settings=" + settings + "]";
    }


}
