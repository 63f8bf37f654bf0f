/*
 * Holds the diversion-related lists of a GOne (diversions, presets, reasons, destinations,
 * durations) and answers lookups over them. The lists are shared by reference with the GOne they
 * came from, so neither side owns a private copy. Filtering of active and future diversions is
 * passed on to Utils. The find and indexOf methods use the lists without null checks, so isValid
 * should be true before they are called.
 */
package se.talrimex.one.gson;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;

public class GDiversionDataModel
{
	// Datamodel
    @SerializedName("diversions")
	private ArrayList<GDiversion> diversions = null;
    @SerializedName("presets")
	private ArrayList<GPresetDiversion> presets = null;
    @SerializedName("reasons")
	private ArrayList<GReason> reasons = null;
    @SerializedName("destinations")
	private ArrayList<GDestination> destinations = null;
    @SerializedName("durations")
	private ArrayList<GDuration> durations = null;



	/**
	 * Copies only the five list references from aOne, so changes made through this model are seen
	 * by the GOne and the reverse; aOne must not be null.
	 */
	public GDiversionDataModel(GOne aOne)
	{
		diversions	    	= aOne.diversions;
		reasons			    = aOne.reasons;
		durations			= aOne.durations;
		presets		        = aOne.presets;
		destinations        = aOne.destinations;
	}

    // methods

    /** Determines validity of object **/
	public boolean isValid()
	{
		// False as soon as any one of the five sections was missing from the parsed data.
		return diversions != null && reasons != null && durations != null && presets != null  && destinations != null;
	}

    /** Returns all configured preset diversions */
    public ArrayList<GPresetDiversion> getQuickDiversions() {	return presets;	}

    /** Returns all active diversions (whatever they are for) */
    public ArrayList<GDiversion> getActiveDiversions() {
        return Utils.getActiveDiversions(diversions);
    }

    /** Returns all future diversions (whatever they are for) */
    public ArrayList<GDiversion> getFutureDiversions() {
        return Utils.getFutureDiversions(diversions);
    }
	
	public ArrayList<GDiversion> getDiversions() {
		return diversions;
	}
    /**
     * Compares the id through String.valueOf, so the lookup works whatever type current.id has;
     * for example "42" matches a diversion whose id prints as 42. Returns the first match or null,
     * and throws NullPointerException if diversions is null.
     */
    public GDiversion findDiversion(String id) {
        GDiversion diversion = null;
        for (GDiversion current: diversions){
            if(String.valueOf(current.id).equals(id)){
                diversion = current;
                break;
            }
        }
        return diversion;
    }

    /**
     * The loop does not stop at a match, so when several destinations are flagged as default the
     * last one wins; null when none is flagged or the list is missing.
     */
    public GDestination getDefaultDestination () {

        GDestination defaultDestination = null;
        if (destinations != null) {
            for (GDestination current : destinations) {
                if (current.defaultDestination) {
                    defaultDestination = current;
                }
            }
        }
        return defaultDestination;
    }	
	public ArrayList<GReason> getReasons() {	return reasons;	}	
	public ArrayList<GDestination> getDestinations() {		return destinations; }
	
	@Override
	public String toString()	{
		StringBuilder builder = new StringBuilder();

		// Writes one entry per line in the order diversions, presets, reasons, durations,
		// destinations, skipping any list that is null.
		if (diversions != null) for (GDiversion diversion : diversions) {
            builder.append(diversion.toString());
            builder.append("\n");
        }
        if (presets != null) for (GPresetDiversion preset : presets) {
            builder.append(preset.toString());
            builder.append("\n");
        }
        if (reasons != null) for (GReason reason : reasons) {
            builder.append(reason.toString());
            builder.append("\n");
        }
        if (durations != null) for (GDuration duration : durations) {
            builder.append(duration.toString());
            builder.append("\n");
        }
        if (destinations != null) for (GDestination destination : destinations) {
            builder.append(destination.toString());
            builder.append("\n");
        }

		return builder.toString();
	}
	public ArrayList<GDuration> getDurations()	{		return durations;	}
	/**
	 * indexOf relies on each element type's equals and returns -1 when the item is absent; these
	 * three methods throw if their list is null.
	 */
	public int indexOfDuration(GDuration duration)	{		return durations.indexOf( duration );	}
	public int indexOfDestination(GDestination destination) {		return destinations.indexOf( destination );	}
	/**
	 * GReason equality compares only id, so any reason with the same id is found here even if its
	 * label differs.
	 */
	public int indexOfReason(GReason reason) { return reasons.indexOf( reason );	}
}
