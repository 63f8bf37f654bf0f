/*
 * Static helpers that turn an Intent's string extras into authenticated REST calls on the
 * diversion resources under users/<user>/<account>/diversion and return the resulting Response.
 * Each method reads username, password, account and any method-specific extras, then tests a set
 * of them for null or empty. If a tested extra fails, no request is built and the method returns
 * null. Otherwise a Request.Builder gets the path, credentials, HTTP verb and a JSON response
 * type, and the built request is executed. The methods share no state, so they can be called in
 * any order.
 */
package se.talrimex.one.service;

import android.content.Intent;
import android.util.Log;

import java.net.URLEncoder;

import se.talrimex.one.net.Request;
import se.talrimex.one.net.RequestType;
import se.talrimex.one.net.Response;

public class DiversionAPI {

	/**
	 * Private, so the class is only used through its static methods and never instantiated.
	 */
	private DiversionAPI() {
	}

	/**
	 * Fetches diversions with a GET on the collection path and returns the Response from execute()
	 * unchanged, or null without any network call if username, password or account is null or
	 * empty.
	 */
	static Response getDiversions(Intent intent) {
		Response response = null;
		String username = intent.getStringExtra("INTENT_EXTRA_USERNAME");
		String password = intent.getStringExtra("INTENT_EXTRA_PASSWORD");
		String account = intent.getStringExtra("INTENT_EXTRA_ACCOUNT");

		if (username != null && username.length() > 0 && account != null && account.length() > 0
				&& password != null && password.length() > 0) {
			Request.Builder builder = new Request.Builder();
			// Username and account are trimmed and then form-encoded, so a username of " anna b "
			// becomes "anna+b" in the path. The single-argument encode uses the platform default
			// charset.
			builder.setPath("users/" + URLEncoder.encode(username.trim()) + "/"
					+ URLEncoder.encode(account.trim()) + "/diversion");
			// The credential here is the raw extra, not the trimmed value used in the path, so
			// surrounding spaces still reach authentication.
			builder.setUsername(username);
			builder.setPassword(password);
			builder.setRequestType(RequestType.GET);
			builder.setResponseTypeJson();
			response = builder.build().execute();
		}

		return response;
	}

	/**
	 * Applies a preset with a PUT that carries no body. The id extra must also be non-empty, or
	 * null is returned.
	 */
	static Response setQuickDiversion(Intent intent) {
		Response response = null;
		String username = intent.getStringExtra("INTENT_EXTRA_USERNAME");
		String password = intent.getStringExtra("INTENT_EXTRA_PASSWORD");
		String account = intent.getStringExtra("INTENT_EXTRA_ACCOUNT");
		String id = intent.getStringExtra("INTENT_EXTRA_ID");

		if (username != null && username.length() > 0 && account != null && account.length() > 0
				&& password != null && password.length() > 0 && id != null && id.length() > 0) {
			Request.Builder builder = new Request.Builder();
			// The id is trimmed but not encoded, so it must already be usable as a path segment.
			// For example, " 3 " yields .../diversion/presets/3.
			builder.setPath("users/" + URLEncoder.encode(username.trim()) + "/"
					+ URLEncoder.encode(account.trim()) + "/diversion/presets/" + id.trim());
			builder.setUsername(username);
			builder.setPassword(password);
			builder.setRequestType(RequestType.PUT);
			builder.setResponseTypeJson();
			response = builder.build().execute();
		}

		return response;
	}

	/**
	 * Creates a diversion by POSTing the post-data extra as the body to the collection path. Null
	 * is returned unless username, password, account and post data are all non-empty.
	 */
	public static Response setCustomDiversion(Intent intent) {
		Response response = null;
		String username = intent.getStringExtra("INTENT_EXTRA_USERNAME");
		String password = intent.getStringExtra("INTENT_EXTRA_PASSWORD");
		String account = intent.getStringExtra("INTENT_EXTRA_ACCOUNT");
		String postData = intent.getStringExtra("INTENT_EXTRA_POST_DATA");

		if (username != null && username.length() > 0 && account != null && account.length() > 0
				&& password != null && password.length() > 0 && postData != null
				&& postData.length() > 0) {
			Request.Builder builder = new Request.Builder();
			builder.setPath("users/" + URLEncoder.encode(username.trim()) + "/"
					+ URLEncoder.encode(account.trim()) + "/diversion");
			builder.setPostData(postData);
			builder.setUsername(username);
			builder.setPassword(password);
			builder.setRequestType(RequestType.POST);
			builder.setResponseTypeJson();
			response = builder.build().execute();
		}

		return response;
	}

	/**
	 * Sends a DELETE to the collection path itself, with no id segment, so it targets the
	 * account's diversions as a whole.
	 */
	public static Response deleteActiveDiversions(Intent intent) {
		Response response = null;
		String username = intent.getStringExtra("INTENT_EXTRA_USERNAME");
		String password = intent.getStringExtra("INTENT_EXTRA_PASSWORD");
		String account = intent.getStringExtra("INTENT_EXTRA_ACCOUNT");

		if (username != null && username.length() > 0 && account != null && account.length() > 0
				&& password != null && password.length() > 0) {
			Request.Builder builder = new Request.Builder();
			builder.setPath("users/" + URLEncoder.encode(username.trim()) + "/"
					+ URLEncoder.encode(account.trim()) + "/diversion");
			builder.setUsername(username);
			builder.setPassword(password);
			builder.setRequestType(RequestType.DELETE);
			builder.setResponseTypeJson();
			response = builder.build().execute();
		}

		return response;
	}

	/**
	 * Builds the same GET request as getDiversions, but is public, so it can be called from
	 * outside the package.
	 */
	public static Response getDiversion(Intent intent) {
		Response response = null;
		String username = intent.getStringExtra("INTENT_EXTRA_USERNAME");
		String password = intent.getStringExtra("INTENT_EXTRA_PASSWORD");
		String account = intent.getStringExtra("INTENT_EXTRA_ACCOUNT");

		if (username != null && username.length() > 0 && account != null && account.length() > 0
				&& password != null && password.length() > 0) {
			Request.Builder builder = new Request.Builder();
			builder.setPath("users/" + URLEncoder.encode(username.trim()) + "/"
					+ URLEncoder.encode(account.trim()) + "/diversion");
			builder.setUsername(username);
			builder.setPassword(password);
			builder.setRequestType(RequestType.GET);
			builder.setResponseTypeJson();
			response = builder.build().execute();
		}

		return response;
	}

	/**
	 * Deletes one diversion by appending the id to the path as is, neither trimmed nor encoded.
	 * When any tested extra is missing, only a debug line is logged and null is returned.
	 */
	public static Response deleteDiversion(Intent intent) {
		Response response = null;
		String username = intent.getStringExtra("INTENT_EXTRA_USERNAME");
		String password = intent.getStringExtra("INTENT_EXTRA_PASSWORD");
		String account = intent.getStringExtra("INTENT_EXTRA_ACCOUNT");
		String id = intent.getStringExtra("INTENT_EXTRA_ID");
		if (username != null && username.length() > 0 && account != null && account.length() > 0
				&& password != null && password.length() > 0 && id != null && id.length() > 0) {
			Request.Builder builder = new Request.Builder();
			builder.setPath("users/" + URLEncoder.encode(username.trim()) + "/"
					+ URLEncoder.encode(account.trim()) + "/diversion/" + id);
			builder.setUsername(username);
			builder.setPassword(password);
			builder.setRequestType(RequestType.DELETE);
			builder.setResponseTypeJson();
			response = builder.build().execute();
		} else {
			Log.d("Telenor One", "Something was null!");
		}

		return response;
	}

	/**
	 * Replaces a diversion with a PUT to diversion/<id>, with the post data as the body. The guard
	 * tests username, password, account and post data, and the id is appended unencoded.
	 */
	public static Response updateCustomDiversion(Intent intent) {
		Response response = null;
		String username = intent.getStringExtra("INTENT_EXTRA_USERNAME");
		String password = intent.getStringExtra("INTENT_EXTRA_PASSWORD");
		String account = intent.getStringExtra("INTENT_EXTRA_ACCOUNT");
		String id = intent.getStringExtra("INTENT_EXTRA_ID");
		String postData = intent.getStringExtra("INTENT_EXTRA_POST_DATA");

		if (username != null && username.length() > 0 && account != null && account.length() > 0
				&& password != null && password.length() > 0 && postData != null
				&& postData.length() > 0) {
			Request.Builder builder = new Request.Builder();
			builder.setPath("users/" + URLEncoder.encode(username.trim()) + "/"
					+ URLEncoder.encode(account.trim()) + "/diversion/" + id);
			builder.setPostData(postData);
			builder.setUsername(username);
			builder.setPassword(password);
			builder.setRequestType(RequestType.PUT);
			builder.setResponseTypeJson();
			response = builder.build().execute();
		} else {
			Log.d("Telenor One", "Something was null!");
		}

		return response;
	}
}
