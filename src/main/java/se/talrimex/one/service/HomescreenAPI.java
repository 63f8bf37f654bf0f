/*
 * Sends authenticated JSON requests for one account's resource under the users path.
 * loadHomescreenData reads that resource; setProfile can first delete the account's diversion and
 * then replaces the resource with PUT. Both methods take credentials and account from the same
 * three Intent extras and use the phone number as the request username. If any of the three is
 * null or empty, they return null without making a network call.
 */
package se.talrimex.one.service;

import android.content.Intent;

import java.net.URLEncoder;

import se.talrimex.one.net.Request;
import se.talrimex.one.net.RequestType;
import se.talrimex.one.net.Response;

public class HomescreenAPI {

	/**
	 * No request type is set, so the Request.Builder default applies. The path is
	 * users/<phone>/<trimmed, encoded account>/one, so an account of " main " becomes main.
	 */
	static Response loadHomescreenData(Intent intent) {
		Response response = null;

		String password = intent.getStringExtra("INTENT_EXTRA_PASSWORD");
		String phoneNumber = intent.getStringExtra("INTENT_EXTRA_USERNAME");
		String account = intent.getStringExtra("INTENT_EXTRA_ACCOUNT");

		if (password != null && password.length() > 0 && phoneNumber != null && account != null
				&& phoneNumber.length() > 0 && account.length() > 0) {

			Request.Builder builder = new Request.Builder();
			builder.setPath("users/" + phoneNumber + "/" + URLEncoder.encode(account.trim()) + "/one");
			builder.setPassword(password);
			builder.setUsername(phoneNumber);
			builder.setResponseTypeJson();

			Request r = builder.build();
			response = r.execute();

		}

		return response;
	}

	static Response setProfile(Intent intent) {
		Response response = null;

		String password = intent.getStringExtra("INTENT_EXTRA_PASSWORD");
		String phoneNumber = intent.getStringExtra("INTENT_EXTRA_USERNAME");
		String account = intent.getStringExtra("INTENT_EXTRA_ACCOUNT");
		String data = intent.getStringExtra("INTENT_EXTRA_POST_DATA");
		boolean doClearSipDiversion = intent.getBooleanExtra("INTENT_EXTRA_CLEAR_DIVERSION", false);

		if (password != null && password.length() > 0 && phoneNumber != null && account != null
				&& phoneNumber.length() > 0 && account.length() > 0) {
			
			// The diversion delete runs before the PUT and its result is discarded, so the profile
			// update is sent whether or not the delete worked.
			if (doClearSipDiversion) {
				
					Request.Builder diversionBuilder = new Request.Builder();
					diversionBuilder.setPath("users/" + URLEncoder.encode(phoneNumber.trim()) + "/" + URLEncoder.encode(account.trim()) + "/diversion" );
					diversionBuilder.setUsername(phoneNumber);
					diversionBuilder.setPassword(password);
					diversionBuilder.setRequestType(RequestType.DELETE);
					diversionBuilder.setResponseTypeJson();
					
					Request diversionRequest = diversionBuilder.build();
									
					// We don't check the result from this request,
					// if delete is successful we don't care much.				
					diversionRequest.execute();
					
			}

			Request.Builder builder = new Request.Builder();
			builder.setPath("users/" + phoneNumber + "/" + URLEncoder.encode(account.trim()) + "/one");
			builder.setPassword(password);
			builder.setRequestType(RequestType.PUT);
			// Unlike the credentials, the body from INTENT_EXTRA_POST_DATA is not checked and is
			// passed through as received.
			builder.setPostData(data);
			builder.setUsername(phoneNumber);
			builder.setResponseTypeJson();
			
			Request r = builder.build();
			response = r.execute();

		}

		return response;
	}

}
