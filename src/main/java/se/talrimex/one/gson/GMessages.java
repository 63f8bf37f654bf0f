/*
 * Gson model for the count of new voicemail messages, which stays 0 when the key is absent; GOne
 * reads this field directly.
 */
package se.talrimex.one.gson;

import com.google.gson.annotations.SerializedName;

public class GMessages {
	
   @SerializedName("newVoiceMail")
   int newVoiceMail = 0;

   
@Override
public String toString() {
	return "GMessages [newVoiceMail=" + newVoiceMail + "]";
}
   
   
	
}
