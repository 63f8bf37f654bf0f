/*
 * Exposes call-control actions for one user account as static methods. Each working method turns
 * an Intent's extras into one authenticated JSON request and returns the Response from executing
 * it. Every method that builds a request reads the same three extras (username as phone number,
 * password, account) and builds a path beginning users/<phone>/<account>/calls. Its HTTP verb
 * selects the action, and it logs the path at debug level before executing. Paired actions share a
 * path and differ only by verb: hold is PUT and resume is DELETE, mute is PUT and unmute is
 * DELETE, a conference is started with POST and ended with DELETE.
 */
package se.talrimex.one.service;

import android.content.Intent;
import android.util.Log;

import java.net.URLEncoder;

import se.talrimex.one.net.Request;
import se.talrimex.one.net.RequestType;
import se.talrimex.one.net.Response;

public class InCallServicesAPI {
	
	/**
	 * Lists the account's calls with GET on .../calls and needs only the three credential extras.
	 * Trimming happens before encoding, so " 4670 " becomes 4670. An inner space, as in "my acct",
	 * becomes my+acct because URLEncoder uses form encoding.
	 */
	public static Response getCalls(Intent intent) {
		Response response = null;
		
		String phoneNumber = intent.getStringExtra("INTENT_EXTRA_USERNAME");
		String password = intent.getStringExtra("INTENT_EXTRA_PASSWORD");
		String account = intent.getStringExtra("INTENT_EXTRA_ACCOUNT");
		
		// The same guard appears in every method that sends a request. It checks only phone
		// number, account and password; when it fails, the method returns the initial null.
		if (phoneNumber != null && phoneNumber.length() > 0 && account != null && account.length() > 0 && password != null && password.length() > 0) {
			
			Request.Builder builder = new Request.Builder();
			builder.setPath("users/" + URLEncoder.encode(phoneNumber.trim()) + "/" + URLEncoder.encode(account.trim()) + "/calls" );
			// The logged string repeats the same encode calls, so it matches the request path
			// apart from the label and leading slash. Change both together.
			Log.d("Telenor One", "PATH: (GET CALLS)/users/" + URLEncoder.encode(phoneNumber.trim()) + "/" + URLEncoder.encode(account.trim()) + "/calls" );
			builder.setUsername(phoneNumber);
			builder.setPassword(password);
			builder.setRequestType(RequestType.GET);
			builder.setResponseTypeJson();
			
			Request r = builder.build();
			response = r.execute();
			
		}
		
		return response;
	}
	
	/**
	 * Ends one call by DELETE on .../calls/<id>. Precondition: INTENT_EXTRA_ID must be set,
	 * because it is trimmed and encoded unconditionally once the credential guard passes.
	 */
	public static Response endCall(Intent intent) {
		Response response = null;

		String phoneNumber = intent.getStringExtra("INTENT_EXTRA_USERNAME");
		String password = intent.getStringExtra("INTENT_EXTRA_PASSWORD");
		String account = intent.getStringExtra("INTENT_EXTRA_ACCOUNT");
		String id = intent.getStringExtra("INTENT_EXTRA_ID");
		
		if (phoneNumber != null && phoneNumber.length() > 0 && account != null && account.length() > 0 && password != null && password.length() > 0) {
			
			Request.Builder builder = new Request.Builder();
			builder.setPath("users/" + URLEncoder.encode(phoneNumber.trim()) + "/" + URLEncoder.encode(account.trim()) + "/calls/" + URLEncoder.encode(id.trim()) );
			Log.d("Telenor One", "PATH: (END)/users/" + URLEncoder.encode(phoneNumber.trim()) + "/" + URLEncoder.encode(account.trim()) + "/calls/" + URLEncoder.encode(id.trim()) );
			builder.setUsername(phoneNumber);
			builder.setPassword(password);
			builder.setRequestType(RequestType.DELETE);
			builder.setResponseTypeJson();
			
			Request r = builder.build();
			response = r.execute();
			
		}
		
		return response;
	}

	/**
	 * Starts a call by POST to .../calls/<number>. The dialled number travels in the path and no
	 * body is set. INTENT_EXTRA_NUMBER must be present, just as the id must be in endCall.
	 */
	public static Response startCall(Intent intent) {
		Response response = null;

		String phoneNumber = intent.getStringExtra("INTENT_EXTRA_USERNAME");
		String password = intent.getStringExtra("INTENT_EXTRA_PASSWORD");
		String account = intent.getStringExtra("INTENT_EXTRA_ACCOUNT");
		String number = intent.getStringExtra("INTENT_EXTRA_NUMBER");
		
		if (phoneNumber != null && phoneNumber.length() > 0 && account != null && account.length() > 0 && password != null && password.length() > 0) {
			
			Request.Builder builder = new Request.Builder();
			builder.setPath("users/" + URLEncoder.encode(phoneNumber.trim()) + "/" + URLEncoder.encode(account.trim()) + "/calls/" + URLEncoder.encode(number.trim()) );
			Log.d("Telenor One", "PATH: (START CALL)/users/" + URLEncoder.encode(phoneNumber.trim()) + "/" + URLEncoder.encode(account.trim()) + "/calls/" + URLEncoder.encode(number.trim()) );
			builder.setUsername(phoneNumber);
			builder.setPassword(password);
			builder.setRequestType(RequestType.POST);
			builder.setResponseTypeJson();
			
			Request r = builder.build();
			response = r.execute();
			
		}
		
		return response;
	}
	
	/**
	 * Reads conference state with GET on the fixed segment calls/conference. startConference
	 * (POST) and endConference (DELETE) use this same path.
	 */
	public static Response getConferenceCalls(Intent intent) {
		Response response = null;
		
		String phoneNumber = intent.getStringExtra("INTENT_EXTRA_USERNAME");
		String password = intent.getStringExtra("INTENT_EXTRA_PASSWORD");
		String account = intent.getStringExtra("INTENT_EXTRA_ACCOUNT");
		
		if (phoneNumber != null && phoneNumber.length() > 0 && account != null && account.length() > 0 && password != null && password.length() > 0) {
			
			Request.Builder builder = new Request.Builder();
			builder.setPath("users/" + URLEncoder.encode(phoneNumber.trim()) + "/" + URLEncoder.encode(account.trim()) + "/calls/conference" );
			Log.d("Telenor One", "PATH: (GET CONFERENCE)/users/" + URLEncoder.encode(phoneNumber.trim()) + "/" + URLEncoder.encode(account.trim()) + "/calls/conference" );
			builder.setUsername(phoneNumber);
			builder.setPassword(password);
			builder.setRequestType(RequestType.GET);
			builder.setResponseTypeJson();
			
			Request r = builder.build();
			response = r.execute();
			
		}
		
		return response;
	}	
	
	/**
	 * The only conference action that sends a body. INTENT_EXTRA_POST_DATA is attached as post
	 * data exactly as received, so its format is whatever the caller supplied.
	 */
	public static Response startConference(Intent intent) {
		Response response = null;
		
		String phoneNumber = intent.getStringExtra("INTENT_EXTRA_USERNAME");
		String password = intent.getStringExtra("INTENT_EXTRA_PASSWORD");
		String account = intent.getStringExtra("INTENT_EXTRA_ACCOUNT");
		String postData = intent.getStringExtra("INTENT_EXTRA_POST_DATA");
		
		if (phoneNumber != null && phoneNumber.length() > 0 && account != null && account.length() > 0 && password != null && password.length() > 0) {
			
			Request.Builder builder = new Request.Builder();
			builder.setPath("users/" + URLEncoder.encode(phoneNumber.trim()) + "/" + URLEncoder.encode(account.trim()) + "/calls/conference" );
			Log.d("Telenor One", "PATH: (START CONFERENCE)/users/" + URLEncoder.encode(phoneNumber.trim()) + "/" + URLEncoder.encode(account.trim()) + "/calls/conference" );
			builder.setUsername(phoneNumber);
			builder.setPassword(password);
			builder.setRequestType(RequestType.POST);
			builder.setResponseTypeJson();
			builder.setPostData(postData);
			
			Request r = builder.build();
			response = r.execute();
			
		}
		
		return response;
	}
	
	/**
	 * Ends the conference with DELETE on the shared conference path. No call id is read, so the
	 * request addresses the account's conference as a whole.
	 */
	public static Response endConference(Intent intent) {
		Response response = null;
		
		String phoneNumber = intent.getStringExtra("INTENT_EXTRA_USERNAME");
		String password = intent.getStringExtra("INTENT_EXTRA_PASSWORD");
		String account = intent.getStringExtra("INTENT_EXTRA_ACCOUNT");
		
		if (phoneNumber != null && phoneNumber.length() > 0 && account != null && account.length() > 0 && password != null && password.length() > 0) {
			
			Request.Builder builder = new Request.Builder();
			builder.setPath("users/" + URLEncoder.encode(phoneNumber.trim()) + "/" + URLEncoder.encode(account.trim()) + "/calls/conference" );
			Log.d("Telenor One", "PATH: (END CONFERENCE)/users/" + URLEncoder.encode(phoneNumber.trim()) + "/" + URLEncoder.encode(account.trim()) + "/calls/conference" );
			builder.setUsername(phoneNumber);
			builder.setPassword(password);
			builder.setRequestType(RequestType.DELETE);
			builder.setResponseTypeJson();
			
			Request r = builder.build();
			response = r.execute();
			
		}
		
		return response;
	}
		
	/**
	 * Adds the call named by INTENT_EXTRA_ID to the conference with PUT on
	 * .../calls/conference/<id>. The id must be present because it is trimmed and encoded without
	 * a null check.
	 */
	public static Response addCallConference(Intent intent) {
		Response response = null;
		
		String phoneNumber = intent.getStringExtra("INTENT_EXTRA_USERNAME");
		String password = intent.getStringExtra("INTENT_EXTRA_PASSWORD");
		String account = intent.getStringExtra("INTENT_EXTRA_ACCOUNT");
		String id = intent.getStringExtra("INTENT_EXTRA_ID");
		
		if (phoneNumber != null && phoneNumber.length() > 0 && account != null && account.length() > 0 && password != null && password.length() > 0) {
			
			Request.Builder builder = new Request.Builder();
			builder.setPath("users/" + URLEncoder.encode(phoneNumber.trim()) + "/" + URLEncoder.encode(account.trim()) + "/calls/conference/" + URLEncoder.encode(id.trim()));
			Log.d("Telenor One", "PATH: (ADD TO CONFERENCE)/users/" + URLEncoder.encode(phoneNumber.trim()) + "/" + URLEncoder.encode(account.trim()) + "/calls/conference/" + URLEncoder.encode(id.trim()));
			builder.setUsername(phoneNumber);
			builder.setPassword(password);
			builder.setRequestType(RequestType.PUT);
			builder.setResponseTypeJson();
			
			Request r = builder.build();
			response = r.execute();
			
		}
		
		return response;
	}
	
	public static Response removeCallConference(Intent intent) {
		
		return null;
	}

	/**
	 * Hold is a PUT on .../calls/hold/<id>. resumeCall sends DELETE to the identical path, so a
	 * change to this path must be made in both methods.
	 */
	public static Response holdCall(Intent intent) {
		Response response = null;
		
		String phoneNumber = intent.getStringExtra("INTENT_EXTRA_USERNAME");
		String password = intent.getStringExtra("INTENT_EXTRA_PASSWORD");
		String account = intent.getStringExtra("INTENT_EXTRA_ACCOUNT");
		String id = intent.getStringExtra("INTENT_EXTRA_ID");
		
		if (phoneNumber != null && phoneNumber.length() > 0 && account != null && account.length() > 0 && password != null && password.length() > 0) {
			
			Request.Builder builder = new Request.Builder();
			builder.setPath("users/" + URLEncoder.encode(phoneNumber.trim()) + "/" + URLEncoder.encode(account.trim()) + "/calls/hold/" + URLEncoder.encode(id.trim()) );
			Log.d("Telenor One", "PATH (HOLD):/users/" + URLEncoder.encode(phoneNumber.trim()) + "/" + URLEncoder.encode(account.trim()) + "/calls/hold/" + URLEncoder.encode(id.trim()) );
			builder.setUsername(phoneNumber);
			builder.setPassword(password);
			builder.setRequestType(RequestType.PUT);
			builder.setResponseTypeJson();
			
			Request r = builder.build();
			response = r.execute();
			
		}
		
		return response;
	}
	
	/**
	 * Mute and unmute use the same .../calls/conference/<id>/mute path: PUT here creates the mute
	 * and DELETE in unmuteCallConference removes it.
	 */
	public static Response muteCallConference(Intent intent) {
		Response response = null;
		
		String phoneNumber = intent.getStringExtra("INTENT_EXTRA_USERNAME");
		String password = intent.getStringExtra("INTENT_EXTRA_PASSWORD");
		String account = intent.getStringExtra("INTENT_EXTRA_ACCOUNT");
		String id = intent.getStringExtra("INTENT_EXTRA_ID");
		
		if (phoneNumber != null && phoneNumber.length() > 0 && account != null && account.length() > 0 && password != null && password.length() > 0) {
			
			Request.Builder builder = new Request.Builder();
			builder.setPath("users/" + URLEncoder.encode(phoneNumber.trim()) + "/" + URLEncoder.encode(account.trim()) + "/calls/conference/" + URLEncoder.encode(id.trim()) + "/mute" );
			Log.d("Telenor One", "PATH: (MUTE CALL CONFERENCE)/users/" + URLEncoder.encode(phoneNumber.trim()) + "/" + URLEncoder.encode(account.trim()) + "/calls/conference/" + URLEncoder.encode(id.trim()) + "/mute" );
			builder.setUsername(phoneNumber);
			builder.setPassword(password);
			builder.setRequestType(RequestType.PUT);
			builder.setResponseTypeJson();
			
			Request r = builder.build();
			response = r.execute();
			
		}
		
		return response;
	}
	
	/**
	 * Reverses muteCallConference by sending DELETE to the mute sub-resource for the given call
	 * id. INTENT_EXTRA_ID must be set.
	 */
	public static Response unmuteCallConference(Intent intent) {
		Response response = null;
		
		String phoneNumber = intent.getStringExtra("INTENT_EXTRA_USERNAME");
		String password = intent.getStringExtra("INTENT_EXTRA_PASSWORD");
		String account = intent.getStringExtra("INTENT_EXTRA_ACCOUNT");
		String id = intent.getStringExtra("INTENT_EXTRA_ID");
		
		if (phoneNumber != null && phoneNumber.length() > 0 && account != null && account.length() > 0 && password != null && password.length() > 0) {
			
			Request.Builder builder = new Request.Builder();
			builder.setPath("users/" + URLEncoder.encode(phoneNumber.trim()) + "/" + URLEncoder.encode(account.trim()) + "/calls/conference/" + URLEncoder.encode(id.trim()) + "/mute" );
			Log.d("Telenor One", "PATH: (UNMUTE CALL CONFERENCE)/users/" + URLEncoder.encode(phoneNumber.trim()) + "/" + URLEncoder.encode(account.trim()) + "/calls/conference/" + URLEncoder.encode(id.trim()) + "/mute" );
			builder.setUsername(phoneNumber);
			builder.setPassword(password);
			builder.setRequestType(RequestType.DELETE);
			builder.setResponseTypeJson();
			
			Request r = builder.build();
			response = r.execute();
			
		}
		
		return response;
	}

	/**
	 * Counterpart of holdCall: DELETE on the same hold path for the given id lifts the hold.
	 */
	public static Response resumeCall(Intent intent) {
		Response response = null;
		
		String phoneNumber = intent.getStringExtra("INTENT_EXTRA_USERNAME");
		String password = intent.getStringExtra("INTENT_EXTRA_PASSWORD");
		String account = intent.getStringExtra("INTENT_EXTRA_ACCOUNT");
		String id = intent.getStringExtra("INTENT_EXTRA_ID");
		
		if (phoneNumber != null && phoneNumber.length() > 0 && account != null && account.length() > 0 && password != null && password.length() > 0) {
			
			Request.Builder builder = new Request.Builder();
			builder.setPath("users/" + URLEncoder.encode(phoneNumber.trim()) + "/" + URLEncoder.encode(account.trim()) + "/calls/hold/" + URLEncoder.encode(id.trim()) );
			Log.d("Telenor One", "PATH: (RESUME)/users/" + URLEncoder.encode(phoneNumber.trim()) + "/" + URLEncoder.encode(account.trim()) + "/calls/hold/" + URLEncoder.encode(id.trim()) );
			builder.setUsername(phoneNumber);
			builder.setPassword(password);
			builder.setRequestType(RequestType.DELETE);
			builder.setResponseTypeJson();
			
			Request r = builder.build();
			response = r.execute();
			
		}
		
		return response;
	}
	
	/**
	 * Transfers call <id> to <number> by PUT on .../calls/transfer/blind/<id>/<number>. Both
	 * INTENT_EXTRA_ID and INTENT_EXTRA_NUMBER must be set, and each is trimmed and form-encoded.
	 * For example, "+46 70" becomes %2B46+70: the plus sign is escaped and the space becomes a
	 * plus.
	 */
	public static Response blindTransfer(Intent intent) {
		Response response = null;
		
		String phoneNumber = intent.getStringExtra("INTENT_EXTRA_USERNAME");
		String password = intent.getStringExtra("INTENT_EXTRA_PASSWORD");
		String account = intent.getStringExtra("INTENT_EXTRA_ACCOUNT");
		String id = intent.getStringExtra("INTENT_EXTRA_ID");
		String number = intent.getStringExtra("INTENT_EXTRA_NUMBER");
		
		if (phoneNumber != null && phoneNumber.length() > 0 && account != null && account.length() > 0 && password != null && password.length() > 0) {
			
			Request.Builder builder = new Request.Builder();
			builder.setPath("users/" + URLEncoder.encode(phoneNumber.trim()) + "/" + URLEncoder.encode(account.trim()) + "/calls/transfer/blind/" + URLEncoder.encode(id.trim()) + "/" + URLEncoder.encode(number.trim()) );
			Log.d("Telenor One", "PATH: (BLIND TRANSFER)/users/" + URLEncoder.encode(phoneNumber.trim()) + "/" + URLEncoder.encode(account.trim()) + "/calls/transfer/blind/" + URLEncoder.encode(id.trim()) + "/" + URLEncoder.encode(number.trim()) );
			builder.setUsername(phoneNumber);
			builder.setPassword(password);
			builder.setRequestType(RequestType.PUT);
			builder.setResponseTypeJson();
			
			Request r = builder.build();
			response = r.execute();
			
		}
		
		return response;
	}

	/**
	 * Sends PUT on .../calls/transfer/consultative/<id>/<id2>, with the ids in the order
	 * INTENT_EXTRA_ID then INTENT_EXTRA_ID_2. Both must be present, since each is trimmed and
	 * encoded without a null check.
	 */
	public static Response consultativeTransfer(Intent intent) {
		Response response = null;
		
		String phoneNumber = intent.getStringExtra("INTENT_EXTRA_USERNAME");
		String password = intent.getStringExtra("INTENT_EXTRA_PASSWORD");
		String account = intent.getStringExtra("INTENT_EXTRA_ACCOUNT");
		String id = intent.getStringExtra("INTENT_EXTRA_ID");
		String id2 = intent.getStringExtra("INTENT_EXTRA_ID_2");
		
		if (phoneNumber != null && phoneNumber.length() > 0 && account != null && account.length() > 0 && password != null && password.length() > 0) {
			
			Request.Builder builder = new Request.Builder();
			builder.setPath("users/" + URLEncoder.encode(phoneNumber.trim()) + "/" + URLEncoder.encode(account.trim()) + "/calls/transfer/consultative/" + URLEncoder.encode(id.trim()) + "/" + URLEncoder.encode(id2.trim()) );
			Log.d("Telenor One", "PATH: (RESUME)/users/" + URLEncoder.encode(phoneNumber.trim()) + "/" + URLEncoder.encode(account.trim()) + "/calls/transfer/consultative/" + URLEncoder.encode(id.trim()) + "/" + URLEncoder.encode(id2.trim()) );
			builder.setUsername(phoneNumber);
			builder.setPassword(password);
			builder.setRequestType(RequestType.PUT);
			builder.setResponseTypeJson();
			
			Request r = builder.build();
			response = r.execute();
			
		}
		
		return response;
	}
	
	public static Response muteTransfer(Intent intent) {
		
		return null;
	}
	public static Response transmitDTMF(Intent intent) {
		
		return null;
	}	
	
}
