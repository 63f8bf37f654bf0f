/*
 * Seeds each phone number with a fixed set of four profiles, once per number. writeDefaultProfiles
 * reads the number from the application object and checks a stored preference list of numbers
 * already seeded, returning early on a match. Otherwise it picks the English or Swedish JSON
 * constant by the device's country and parses it with Gson into GProfile objects. It then merges
 * each profile with the passed GOne and saves it, and only at the end records the number so later
 * calls skip it. The preference list is the only state kept between calls.
 */
package se.talrimex.one.profile.helpers;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import se.talrimex.one.OneApplication;
import se.talrimex.one.gson.GOne;
import se.talrimex.one.gson.GProfile;
import se.talrimex.one.utils.Preferences;

public class DefaultProfileManager {
	/**
	 * JSON array of four profiles; each has per-number call forwarding settings with ring-tone
	 * bounds, CLI settings, preset and relative diversion lists, a name and a
	 * clear_diversions_before_set flag. Only the first profile has that flag true and an empty
	 * preset_diversions list. Gson parses these keys straight into GProfile in
	 * writeDefaultProfiles, so renaming a key here without matching GProfile's field mapping would
	 * silently drop that value.
	 */
	private static String preloadedProfiles_en = "[{\"call_forwarding\":{\"callforwardinfos\":[{\"settings\":[{\"forwardMode\":\"INACTIVE\",\"type\":\"UNCONDITIONAL\",\"otherMsisdn\":\"\"},{\"forwardMode\":\"INACTIVE\",\"type\":\"BUSY\",\"otherMsisdn\":\"\"},{\"forwardMode\":\"EUROVOICE\",\"type\":\"NO_ANSWER\",\"otherMsisdn\":\"\",\"numberOfRingTones\":\"4\"}],\"number\":\"46800000001\"},{\"settings\":[{\"forwardMode\":\"INACTIVE\",\"type\":\"UNCONDITIONAL\",\"otherMsisdn\":\"\"},{\"forwardMode\":\"INACTIVE\",\"type\":\"BUSY\",\"otherMsisdn\":\"\"},{\"forwardMode\":\"EUROVOICE\",\"type\":\"NO_ANSWER\",\"otherMsisdn\":\"\",\"numberOfRingTones\":\"4\"}],\"number\":\"46700000002\"}],\"maxNumberOfRingTones\":\"8\",\"minNumberOfRingTones\":\"3\"},\"CLI\":{\"settings\":[{\"number\":\"\",\"key\":\"COMMON\",\"active\":false,\"visible\":false},{\"number\":\"46800000001\",\"key\":\"FIXED\",\"active\":true,\"visible\":true},{\"number\":\"46700000002\",\"key\":\"MSISDN\",\"active\":false,\"visible\":true},{\"number\":\"\",\"key\":\"HIDDEN\",\"active\":false,\"visible\":true}]},\"preset_diversions\":[],\"relative_diversions\":[],\"name\":\"Available at work\",\"clear_diversions_before_set\":true},{\"call_forwarding\":{\"callforwardinfos\":[{\"settings\":[{\"forwardMode\":\"INACTIVE\",\"type\":\"UNCONDITIONAL\",\"otherMsisdn\":\"\"},{\"forwardMode\":\"INACTIVE\",\"type\":\"BUSY\",\"otherMsisdn\":\"\"},{\"forwardMode\":\"EUROVOICE\",\"type\":\"NO_ANSWER\",\"otherMsisdn\":\"\",\"numberOfRingTones\":\"4\"}],\"number\":\"46800000001\"},{\"settings\":[{\"forwardMode\":\"INACTIVE\",\"type\":\"UNCONDITIONAL\",\"otherMsisdn\":\"\"},{\"forwardMode\":\"INACTIVE\",\"type\":\"BUSY\",\"otherMsisdn\":\"\"},{\"forwardMode\":\"EUROVOICE\",\"type\":\"NO_ANSWER\",\"otherMsisdn\":\"\",\"numberOfRingTones\":\"4\"}],\"number\":\"46700000002\"}],\"maxNumberOfRingTones\":\"8\",\"minNumberOfRingTones\":\"3\"},\"CLI\":{\"settings\":[{\"number\":\"\",\"key\":\"COMMON\",\"active\":false,\"visible\":false},{\"number\":\"46800000001\",\"key\":\"FIXED\",\"active\":true,\"visible\":true},{\"number\":\"46700000002\",\"key\":\"MSISDN\",\"active\":false,\"visible\":true},{\"number\":\"\",\"key\":\"HIDDEN\",\"active\":false,\"visible\":true}]},\"preset_diversions\":[{\"duration\":\"En timme\",\"end\":\"17:17\",\"id\":\"MC8z\",\"text\":\"Meeting 1 hour\",\"label\":\"Meeting 1 hour\",\"message\":\"Meeting 1 hour\",\"reason\":{\"defaultEnd\":\"2013-03-11T17:17:00+01:00\",\"reason\":\"Meeting\",\"id\":3},\"start\":\"Nu\",\"active\":false}],\"relative_diversions\":[],\"name\":\"Meeting 1 hour\",\"clear_diversions_before_set\":false},{\"call_forwarding\":{\"callforwardinfos\":[{\"settings\":[{\"forwardMode\":\"INACTIVE\",\"type\":\"UNCONDITIONAL\"},{\"forwardMode\":\"INACTIVE\",\"type\":\"BUSY\"},{\"forwardMode\":\"EUROVOICE\",\"type\":\"NO_ANSWER\",\"numberOfRingTones\":\"4\"}],\"number\":\"46800000001\"},{\"settings\":[{\"forwardMode\":\"INACTIVE\",\"type\":\"UNCONDITIONAL\"},{\"forwardMode\":\"INACTIVE\",\"type\":\"BUSY\"},{\"forwardMode\":\"EUROVOICE\",\"type\":\"NO_ANSWER\",\"numberOfRingTones\":\"4\"}],\"number\":\"46700000002\"}],\"maxNumberOfRingTones\":\"8\",\"minNumberOfRingTones\":\"3\"},\"CLI\":{\"settings\":[{\"number\":\"\",\"key\":\"COMMON\",\"active\":false,\"visible\":false},{\"number\":\"46800000001\",\"key\":\"FIXED\",\"active\":true,\"visible\":true},{\"number\":\"46700000002\",\"key\":\"MSISDN\",\"active\":false,\"visible\":true},{\"number\":\"\",\"key\":\"HIDDEN\",\"active\":false,\"visible\":true}]},\"preset_diversions\":[{\"duration\":\"45 minuter\",\"end\":\"17:11\",\"id\":\"MC8x\",\"text\":\"Lunch 45 minutes\",\"label\":\"Lunch 45min\",\"message\":\"Lunch 45 minutes\",\"reason\":{\"defaultEnd\":\"2013-03-11T17:11:00+01:00\",\"reason\":\"Lunch\",\"id\":2},\"start\":\"Nu\",\"active\":false}],\"relative_diversions\":[],\"name\":\"Lunch 45 minutes\",\"clear_diversions_before_set\":false},{\"call_forwarding\":{\"callforwardinfos\":[{\"settings\":[{\"forwardMode\":\"INACTIVE\",\"type\":\"UNCONDITIONAL\"},{\"forwardMode\":\"INACTIVE\",\"type\":\"BUSY\"},{\"forwardMode\":\"EUROVOICE\",\"type\":\"NO_ANSWER\",\"numberOfRingTones\":\"4\"}],\"number\":\"46800000001\"},{\"settings\":[{\"forwardMode\":\"INACTIVE\",\"type\":\"UNCONDITIONAL\"},{\"forwardMode\":\"INACTIVE\",\"type\":\"BUSY\"},{\"forwardMode\":\"EUROVOICE\",\"type\":\"NO_ANSWER\",\"numberOfRingTones\":\"4\"}],\"number\":\"46700000002\"}],\"maxNumberOfRingTones\":\"8\",\"minNumberOfRingTones\":\"3\"},\"CLI\":{\"settings\":[{\"number\":\"\",\"key\":\"COMMON\",\"active\":false,\"visible\":false},{\"number\":\"46800000001\",\"key\":\"FIXED\",\"active\":false,\"visible\":true},{\"number\":\"46700000002\",\"key\":\"MSISDN\",\"active\":true,\"visible\":true},{\"number\":\"\",\"key\":\"HIDDEN\",\"active\":false,\"visible\":true}]},\"preset_diversions\":[{\"duration\":\"Hela dagen\",\"end\":\"imorgon 08:00\",\"id\":\"MC84\",\"text\":\"Back tomorrow\",\"label\":\"Gone for the day\",\"message\":\"Back tomorrow\",\"reason\":{\"defaultEnd\":\"2013-03-12T08:00:00+01:00\",\"reason\":\"Gone for the day\",\"id\":1},\"start\":\"Nu\",\"active\":false}],\"relative_diversions\":[],\"name\":\"Gone for the day\",\"clear_diversions_before_set\":false}]";
	/**
	 * Same layout and settings as the English constant, with Swedish names, labels and messages;
	 * chosen only when the device country is Sweden, so edits to one constant usually need the
	 * same edit here.
	 */
	private static String preloadedProfiles_sv = "[{\"call_forwarding\":{\"callforwardinfos\":[{\"settings\":[{\"forwardMode\":\"INACTIVE\",\"type\":\"UNCONDITIONAL\",\"otherMsisdn\":\"\"},{\"forwardMode\":\"INACTIVE\",\"type\":\"BUSY\",\"otherMsisdn\":\"\"},{\"forwardMode\":\"EUROVOICE\",\"type\":\"NO_ANSWER\",\"otherMsisdn\":\"\",\"numberOfRingTones\":\"4\"}],\"number\":\"46800000001\"},{\"settings\":[{\"forwardMode\":\"INACTIVE\",\"type\":\"UNCONDITIONAL\",\"otherMsisdn\":\"\"},{\"forwardMode\":\"INACTIVE\",\"type\":\"BUSY\",\"otherMsisdn\":\"\"},{\"forwardMode\":\"EUROVOICE\",\"type\":\"NO_ANSWER\",\"otherMsisdn\":\"\",\"numberOfRingTones\":\"4\"}],\"number\":\"46700000002\"}],\"maxNumberOfRingTones\":\"8\",\"minNumberOfRingTones\":\"3\"},\"CLI\":{\"settings\":[{\"number\":\"\",\"key\":\"COMMON\",\"active\":false,\"visible\":false},{\"number\":\"46800000001\",\"key\":\"FIXED\",\"active\":true,\"visible\":true},{\"number\":\"46700000002\",\"key\":\"MSISDN\",\"active\":false,\"visible\":true},{\"number\":\"\",\"key\":\"HIDDEN\",\"active\":false,\"visible\":true}]},\"preset_diversions\":[],\"relative_diversions\":[],\"name\":\"Tillgänglig på jobbet\",\"clear_diversions_before_set\":true},{\"call_forwarding\":{\"callforwardinfos\":[{\"settings\":[{\"forwardMode\":\"INACTIVE\",\"type\":\"UNCONDITIONAL\",\"otherMsisdn\":\"\"},{\"forwardMode\":\"INACTIVE\",\"type\":\"BUSY\",\"otherMsisdn\":\"\"},{\"forwardMode\":\"EUROVOICE\",\"type\":\"NO_ANSWER\",\"otherMsisdn\":\"\",\"numberOfRingTones\":\"4\"}],\"number\":\"46800000001\"},{\"settings\":[{\"forwardMode\":\"INACTIVE\",\"type\":\"UNCONDITIONAL\",\"otherMsisdn\":\"\"},{\"forwardMode\":\"INACTIVE\",\"type\":\"BUSY\",\"otherMsisdn\":\"\"},{\"forwardMode\":\"EUROVOICE\",\"type\":\"NO_ANSWER\",\"otherMsisdn\":\"\",\"numberOfRingTones\":\"4\"}],\"number\":\"46700000002\"}],\"maxNumberOfRingTones\":\"8\",\"minNumberOfRingTones\":\"3\"},\"CLI\":{\"settings\":[{\"number\":\"\",\"key\":\"COMMON\",\"active\":false,\"visible\":false},{\"number\":\"46800000001\",\"key\":\"FIXED\",\"active\":true,\"visible\":true},{\"number\":\"46700000002\",\"key\":\"MSISDN\",\"active\":false,\"visible\":true},{\"number\":\"\",\"key\":\"HIDDEN\",\"active\":false,\"visible\":true}]},\"preset_diversions\":[{\"duration\":\"En timme\",\"end\":\"17:17\",\"id\":\"MC8z\",\"text\":\"Möte 1 timme\",\"label\":\"Möte 1 timme\",\"message\":\"Möte 1 timme\",\"reason\":{\"defaultEnd\":\"2013-03-11T17:17:00+01:00\",\"reason\":\"Möte\",\"id\":3},\"start\":\"Nu\",\"active\":false}],\"relative_diversions\":[],\"name\":\"Möte 1 timme\",\"clear_diversions_before_set\":false},{\"call_forwarding\":{\"callforwardinfos\":[{\"settings\":[{\"forwardMode\":\"INACTIVE\",\"type\":\"UNCONDITIONAL\"},{\"forwardMode\":\"INACTIVE\",\"type\":\"BUSY\"},{\"forwardMode\":\"EUROVOICE\",\"type\":\"NO_ANSWER\",\"numberOfRingTones\":\"4\"}],\"number\":\"46800000001\"},{\"settings\":[{\"forwardMode\":\"INACTIVE\",\"type\":\"UNCONDITIONAL\"},{\"forwardMode\":\"INACTIVE\",\"type\":\"BUSY\"},{\"forwardMode\":\"EUROVOICE\",\"type\":\"NO_ANSWER\",\"numberOfRingTones\":\"4\"}],\"number\":\"46700000002\"}],\"maxNumberOfRingTones\":\"8\",\"minNumberOfRingTones\":\"3\"},\"CLI\":{\"settings\":[{\"number\":\"\",\"key\":\"COMMON\",\"active\":false,\"visible\":false},{\"number\":\"46800000001\",\"key\":\"FIXED\",\"active\":true,\"visible\":true},{\"number\":\"46700000002\",\"key\":\"MSISDN\",\"active\":false,\"visible\":true},{\"number\":\"\",\"key\":\"HIDDEN\",\"active\":false,\"visible\":true}]},\"preset_diversions\":[{\"duration\":\"45 minuter\",\"end\":\"17:11\",\"id\":\"MC8x\",\"text\":\"Lunch 45 minuter\",\"label\":\"Lunch 45min\",\"message\":\"Lunch 45 minuter\",\"reason\":{\"defaultEnd\":\"2013-03-11T17:11:00+01:00\",\"reason\":\"Lunch\",\"id\":2},\"start\":\"Nu\",\"active\":false}],\"relative_diversions\":[],\"name\":\"Lunch 45 minuter\",\"clear_diversions_before_set\":false},{\"call_forwarding\":{\"callforwardinfos\":[{\"settings\":[{\"forwardMode\":\"INACTIVE\",\"type\":\"UNCONDITIONAL\"},{\"forwardMode\":\"INACTIVE\",\"type\":\"BUSY\"},{\"forwardMode\":\"EUROVOICE\",\"type\":\"NO_ANSWER\",\"numberOfRingTones\":\"4\"}],\"number\":\"46800000001\"},{\"settings\":[{\"forwardMode\":\"INACTIVE\",\"type\":\"UNCONDITIONAL\"},{\"forwardMode\":\"INACTIVE\",\"type\":\"BUSY\"},{\"forwardMode\":\"EUROVOICE\",\"type\":\"NO_ANSWER\",\"numberOfRingTones\":\"4\"}],\"number\":\"46700000002\"}],\"maxNumberOfRingTones\":\"8\",\"minNumberOfRingTones\":\"3\"},\"CLI\":{\"settings\":[{\"number\":\"\",\"key\":\"COMMON\",\"active\":false,\"visible\":false},{\"number\":\"46800000001\",\"key\":\"FIXED\",\"active\":false,\"visible\":true},{\"number\":\"46700000002\",\"key\":\"MSISDN\",\"active\":true,\"visible\":true},{\"number\":\"\",\"key\":\"HIDDEN\",\"active\":false,\"visible\":true}]},\"preset_diversions\":[{\"duration\":\"Hela dagen\",\"end\":\"imorgon 08:00\",\"id\":\"MC84\",\"text\":\"Åter i morgon\",\"label\":\"Gått för dagen\",\"message\":\"Åter i morgon\",\"reason\":{\"defaultEnd\":\"2013-03-12T08:00:00+01:00\",\"reason\":\"Gått för dagen\",\"id\":1},\"start\":\"Nu\",\"active\":false}],\"relative_diversions\":[],\"name\":\"Gått för dagen\",\"clear_diversions_before_set\":false}]";
	/**
	 * Preference key for the list of numbers that already got default profiles; giving it a new
	 * value makes every number look unseeded, so all of them would get the defaults written again
	 * on their next call.
	 */
	public static String MSISDN_LIST = "MSISDNLIST2";

	/**
	 * Writes the default profiles for the current number unless that number is already in the
	 * stored list. The context's application object must be a OneApplication, or the cast on the
	 * next line throws ClassCastException before anything is written. info is handed unchanged to
	 * each GProfile built from the parsed data.
	 */
	public static void writeDefaultProfiles(Context context,GOne info) {

		String msisdn = ((OneApplication)context.getApplicationContext()).getMSISDN();

		// May yield null when nothing has been stored yet under this key, which the null check
		// below covers.
		ArrayList<String> msisdnList = Preferences.readStringList(context, MSISDN_LIST);
		
		// Only logs the English data at debug level whatever the locale; its result feeds nothing
		// else in the method.
		Log.d("Telenor One", "moo:" + preloadedProfiles_en.replaceAll("", "").replaceAll("", "").replaceAll("  ", ""));
		
		// A fresh empty list lets the contains check and the later add run the same way on the
		// first ever call as on later ones.
		if (msisdnList==null){
			msisdnList = new ArrayList<String>();
		}

		
		// An empty list never contains the number, so only a number recorded by an earlier
		// completed run takes this early return; that is what makes seeding happen once per
		// number.
		if (msisdnList.size()!=0 && msisdnList.contains(msisdn)){
			Log.i("Telenor One", "Default profiles already set for msisdn " + msisdn);
			//Already added
			return;
		}

		// Only the country part of the default locale decides the language, not the language part.
		// For example sv_SE gives country "SE", lowercased to "se", so Swedish is used; sv_FI
		// gives "FI" and falls back to English; a locale with no country gives "" and also falls
		// back to English.
		Locale loc1 = Locale.getDefault();
		String countryCode = loc1.getCountry();
		
		String profile_data = preloadedProfiles_en;
		
		if (countryCode.toLowerCase().equals("se")) {
			profile_data = preloadedProfiles_sv;
		}

		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the element type GProfile at runtime; a plain
		// List.class would lose it to erasure and Gson would not build GProfile objects.
		List<GProfile> profiles = gson.fromJson(profile_data, new TypeToken<List<GProfile>>() {}.getType());
		
		// Each of the four parsed profiles is handled on its own, so a profile added to the JSON
		// arrays is saved by this same loop with no other change.
		for (GProfile gProfile : profiles) {
			
			// The parsed profile is not saved as is; a new GProfile is built from it together with
			// info, and only that combined object is logged and stored.
			GProfile gProfileUpdated = new GProfile(gProfile, info);
			
			Log.d("Telenor One", "Created default profile: " + gProfileUpdated + "\n");
			
			// Saved one at a time; if a save throws, the method exits before the number is
			// recorded, so the next call starts over and tries to save all four again.
			GProfile.save(context, gProfileUpdated);
		}
		
		// The number is appended only after every profile has been saved, which is what keeps a
		// half-finished run from being marked as done.
		msisdnList.add(msisdn);
		// Writes back the whole list, including numbers read at the start, so earlier numbers stay
		// recorded alongside the new one.
		Preferences.writeStringArray(context, MSISDN_LIST, msisdnList);
		
	}
}
