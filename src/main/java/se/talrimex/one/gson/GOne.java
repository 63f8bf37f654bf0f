/*
 * Root Gson model for the user's line status, contact, diversions, CLI, call forwarding, services
 * and messages. The diversion sections are handed out as a GDiversionDataModel that shares the
 * same lists, and diversion status queries go to Utils. Service checks match GService entries
 * against ServiceItem values. A static flag and reason record whether the data was marked invalid;
 * they are shared by all instances, and the flag is cleared each time a GOne is constructed.
 */
package se.talrimex.one.gson;

import android.content.Context;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import se.talrimex.one.model.ServiceItem;
import se.talrimex.one.model.structs.DiversionStatus;

/**	Gson wrapper for the user's line, diversion and service data */
public class GOne
{
	@SerializedName("isAllowed")
	boolean isAllowed 			= false;
	@SerializedName("lineStatus")
	String  lineStatus 			= null;
	@SerializedName("contact")
	GContact contact			= null;
	@SerializedName("availableAt")
	String  availableAt 		= null;
	
	@SerializedName("diversions")
	ArrayList<GDiversion> diversions 	= null;
	@SerializedName("presets")
	ArrayList<GPresetDiversion> presets	= null;
	@SerializedName("reasons")
	ArrayList<GReason> reasons			= null;
	@SerializedName("destinations")
	ArrayList<GDestination> destinations= null;
	@SerializedName("durations")
	ArrayList<GDuration> durations		= null;

	@SerializedName("extendedCLI")
	GCLISettings extendedCLI = null;
	@SerializedName("callforward")
	GCFSettings callforward = null;
	
	@SerializedName("services")
	ArrayList<GService> services		= null;
	
	@SerializedName("messages")
	GMessages voicemail = null;  //messages
	
	@SerializedName("created_date")
	long createdDate = 0L;
	
	// methods
	public GOne() {
		// Gson uses this no-argument constructor, so createdDate starts as the parse time. A
		// "created_date" value in the JSON then overwrites it.
		createdDate = System.currentTimeMillis();
		// Clearing the static flag here resets any earlier invalidate() for every caller of
		// isInvalid, including during each Gson parse; the reason text is not cleared.
		invalid = false;
	}
	
	public long getDataAge() {
		// Age in milliseconds; for example, created at 1000 and read at 61000 gives 60000.
		return System.currentTimeMillis() - createdDate;
	}

	public int getVoiceMailCount() {
		return voicemail != null ? voicemail.newVoiceMail : 0;
	}

	/** Returns the parts of One that are relevant to diversions */
	public GDiversionDataModel getDiversionModel() {
		// Builds a new model on each call, but every model shares this object's lists.
		return new GDiversionDataModel(this);
	}

	/** Returns the active CLI setting */
	public GCLISetting getCliSetting() {
		return extendedCLI != null ? extendedCLI.getActiveSetting() : null;
	}
	
	public GCLISettings getCLI()
	{
		return extendedCLI;
	}


    public GCFSettings getCallForwardingSettings()
    {
        return callforward;
    }

	/** Whether a service is available or not */
	public boolean isServiceEnabled(ServiceItem aService) {
		// Matches names case-insensitively against the ServiceItem's toString and requires
		// allowed. The first allowed match returns true; a null services list gives false.
		if (services != null) {
			for (GService serv : services)
				if (serv.service.equalsIgnoreCase(aService.toString()) && serv.allowed)
					return true;
		}
		return false;
	}

    public boolean isCallHistoryServiceEnabled() {
        // Needs both the PHONEBOOK and DIVERSIONS services to be enabled.
        return isServiceEnabled(ServiceItem.PHONEBOOK) && isServiceEnabled(ServiceItem.DIVERSIONS);
    }

	public ArrayList<ServiceItem> getServices() {
		// Throws instead of returning an empty list when the server sent no services.
		if (services == null || services.size() == 0) {
			throw new IllegalArgumentException("Array of services was empty - now crashing");
		}

		ArrayList<ServiceItem> result = new ArrayList<ServiceItem>();

		for (GService currentService : services) {
			// Unlike isServiceEnabled, names must match exactly, including case. Unknown or
			// disallowed entries are skipped, and a name sent twice is added twice.
			if (currentService.service.equals("IN_CALL_SERVICES") && currentService.allowed)
				result.add(ServiceItem.IN_CALL_SERVICES);
			else if (currentService.service.equals("PHONEBOOK") && currentService.allowed)
				result.add(ServiceItem.PHONEBOOK);
			else if (currentService.service.equals("DIVERSIONS") && currentService.allowed)
				result.add(ServiceItem.DIVERSIONS);
			else if (currentService.service.equals("CALL_FORWARD")
					&& currentService.allowed)
				result.add(ServiceItem.CALL_FORWARD);
			else if (currentService.service.equals("VOICEMAIL") && currentService.allowed)
				result.add(ServiceItem.VOICEMAIL);
			else if (currentService.service.equals("EXTENDED_CLI") && currentService.allowed)
				result.add(ServiceItem.EXTENDED_CLI);
			else if(currentService.service.equals("GROUP_NUMBER_SERVICES") && currentService.allowed)
				result.add(ServiceItem.GROUP_NUMBER_SERVICES);
		}

		// Sorts by ServiceItem declaration order, so the result follows the enum's order and not
		// the server's.
		Collections.sort(result, new Comparator<ServiceItem>() {
			@Override
			public int compare(ServiceItem leftOperand, ServiceItem rightOperand) {
				Integer left = Integer.valueOf(leftOperand.ordinal());
				Integer right = Integer.valueOf(rightOperand.ordinal());
				return left.compareTo(right);
			}
		});

		return result;
	}
	public GContact getUser() 	{ return contact;	}
    /**
     * Returns diversion status, which is represented by on/off and has #
     * of diversions
     */
	public DiversionStatus getDiversionStatus(Context context) {
        return Utils.getDiversionStatus(context, diversions);
	}

    /** Returns all diversions with a status influencing reason */
    public ArrayList<GDiversion> getStatusInfluencingDiversions() {
        return Utils.getStatusInfluencingDiversions(diversions);
    }
    /** Returns the active diversion */
    public GDiversion getActiveDiversion() {
        return Utils.getActiveDiversion(diversions);
    }

	@Override
	public String toString() {
		// Logs each section at warning level as a side effect and returns only a fixed marker
		// without any field values.
		Log.w("Telenor One", "isAllowed=" + isAllowed);
		Log.w("Telenor One", "nlineStatus="	+ lineStatus);
		Log.w("Telenor One", "ncontact=" + contact );
		Log.w("Telenor One", "navailableAt="	+ availableAt);
		
		Log.w("Telenor One", "ndiversions=" + diversions);
		Log.w("Telenor One", "npresets=" + presets);
		Log.w("Telenor One", "nreasons=" + reasons);
		Log.w("Telenor One", "nextendedCLI=" + extendedCLI);
		Log.w("Telenor One", "callforward=" + callforward);
		Log.w("Telenor One", "nreasons=" + destinations);
		Log.w("Telenor One", "services=" + services);
		Log.w("Telenor One", "voicemail=" + voicemail);
		
		return "GOne ]";
	}
    
    
	// =========================================================
	// Error signaling
	//===========================================================
	
	private static boolean invalid = false;  
	private static String reason;
	private static int threshold;
	
	/**
	 * Sets the flag and reason for all instances at once; they stay set until the next GOne is
	 * constructed.
	 */
	public static void invalidate( String reason ) {
		invalid = true;
		GOne.reason = reason;
	}
	
	public static boolean isInvalid() {
		return invalid;
	}
	
	public static String getInvalidReason() {
		return reason;
	}

}
