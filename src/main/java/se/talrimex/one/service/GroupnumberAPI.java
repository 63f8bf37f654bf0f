/*
 * Static helpers that build authenticated GET requests for group-number resources under
 * users/<user>/<account>/groupnumbers from an Intent's string extras and return the executed
 * Response. Methods can list group numbers, fetch one group or its details, and perform agent or
 * admin login and logout actions addressed by group id and, for admin calls, agent id. Each method
 * returns null without sending anything when username, account or password is null or empty.
 * Before sending, each method also logs the path it builds at debug level. The methods keep no
 * shared state.
 */
package se.talrimex.one.service;

import android.content.Intent;
import android.util.Log;

import java.net.URLEncoder;

import se.talrimex.one.net.Request;
import se.talrimex.one.net.RequestType;
import se.talrimex.one.net.Response;

public class GroupnumberAPI {

	/**
	 * Fetches .../groupnumbers/<group>/details. Only username, account and password are tested, so
	 * the caller must supply the group-id extra, which is passed straight to URLEncoder.encode.
	 */
	static Response getGroupnumberDetails(Intent intent) {
		Response response = null;
		String username = intent.getStringExtra("INTENT_EXTRA_USERNAME");
		String account = intent.getStringExtra("INTENT_EXTRA_ACCOUNT");
		String password = intent.getStringExtra("INTENT_EXTRA_PASSWORD");
		String IdGroup = intent.getStringExtra("INTENT_EXTRA_GROUP_ID");
		if (username != null && username.length() > 0 && account != null && account.length() > 0
				&& password != null && password.length() > 0) {
			Request.Builder builder = new Request.Builder();
			// The group id is encoded but not trimmed, unlike username and account, which are
			// trimmed before encoding.
			builder.setPath("users/" + URLEncoder.encode(username.trim()) + "/"
					+ URLEncoder.encode(account.trim()) + "/groupnumbers/"
					+ URLEncoder.encode(IdGroup) + "/details");
			// The logged path is a separate expression from the request path, so an edit to one
			// does not change the other.
			Log.d("Telenor One", "PATH:(GET GROUPNUMBER DETAIL):users/"
					+ URLEncoder.encode(username.trim()) + "/"
					+ URLEncoder.encode(account.trim()) + "/groupnumber/"
					+ URLEncoder.encode(IdGroup) + "/details");
			builder.setUsername(username);
			builder.setPassword(password);
			builder.setRequestType(RequestType.GET);
			builder.setResponseTypeJson();
			response = builder.build().execute();
		}

		return response;
	}

	/**
	 * Fetches a single group at .../groupnumbers/<group>. This is the only method here whose guard
	 * also requires a non-empty group id.
	 */
	public static Response getGroupnumber(Intent intent) {
		Response response = null;
		String username = intent.getStringExtra("INTENT_EXTRA_USERNAME");
		String account = intent.getStringExtra("INTENT_EXTRA_ACCOUNT");
		String password = intent.getStringExtra("INTENT_EXTRA_PASSWORD");
		String IdGroup = intent.getStringExtra("INTENT_EXTRA_GROUP_ID");
		if (username != null && username.length() > 0 && account != null && account.length() > 0
				&& password != null && password.length() > 0 && IdGroup != null
				&& IdGroup.length() > 0) {
			Request.Builder builder = new Request.Builder();
			builder.setPath("users/" + URLEncoder.encode(username.trim()) + "/"
					+ URLEncoder.encode(account.trim()) + "/groupnumbers/"
					+ URLEncoder.encode(IdGroup));
			Log.d("Telenor One", "PATH:(GET GROUPNUMBER):users/"
					+ URLEncoder.encode(username.trim()) + "/"
					+ URLEncoder.encode(account.trim()) + "/groupnumber/"
					+ URLEncoder.encode(IdGroup));
			builder.setUsername(username);
			builder.setPassword(password);
			builder.setRequestType(RequestType.GET);
			builder.setResponseTypeJson();
			response = builder.build().execute();
		}

		return response;
	}

	/**
	 * Lists the account's group numbers from the groupnumbers/lite path. It needs no group id.
	 */
	static Response getGroupnumbers(Intent intent) {
		Response response = null;
		String username = intent.getStringExtra("INTENT_EXTRA_USERNAME");
		String account = intent.getStringExtra("INTENT_EXTRA_ACCOUNT");
		String password = intent.getStringExtra("INTENT_EXTRA_PASSWORD");

		if (username != null && username.length() > 0 && account != null && account.length() > 0
				&& password != null && password.length() > 0) {
			Request.Builder builder = new Request.Builder();
			builder.setPath("users/" + URLEncoder.encode(username.trim()) + "/"
					+ URLEncoder.encode(account.trim()) + "/groupnumbers/lite");
			Log.d("Telenor One", "PATH:(GET GROUPNUMBERS):users/"
					+ URLEncoder.encode(username.trim()) + "/"
					+ URLEncoder.encode(account.trim()) + "/groupnumbers/lite");
			builder.setUsername(username);
			builder.setPassword(password);
			builder.setRequestType(RequestType.GET);
			builder.setResponseTypeJson();
			response = builder.build().execute();
		}

		return response;
	}

	/**
	 * Logs the current user in to a group via a GET on .../groupnumbers/<group>/login. Every
	 * request in this class is a GET, including state-changing ones like this.
	 */
	static Response login(Intent intent) {
		Response response = null;
		String username = intent.getStringExtra("INTENT_EXTRA_USERNAME");
		String account = intent.getStringExtra("INTENT_EXTRA_ACCOUNT");
		String password = intent.getStringExtra("INTENT_EXTRA_PASSWORD");
		String IdGroup = intent.getStringExtra("INTENT_EXTRA_GROUP_ID");
		if (username != null && username.length() > 0 && account != null && account.length() > 0
				&& password != null && password.length() > 0) {
			Request.Builder builder = new Request.Builder();
			// The group id is encoded first and then trimmed, so spaces inside it become '+'
			// rather than being stripped. For example, "12" yields .../groupnumbers/12/login.
			builder.setPath("users/" + URLEncoder.encode(username.trim()) + "/"
					+ URLEncoder.encode(account.trim()) + "/groupnumbers/"
					+ URLEncoder.encode(IdGroup).trim() + "/login");
			Log.d("Telenor One", "PATH:(GET LOGIN BY AGENT):users/"
					+ URLEncoder.encode(username.trim()) + "/"
					+ URLEncoder.encode(account.trim()) + "/groupnumbers/"
					+ URLEncoder.encode(IdGroup).trim() + "/login");
			builder.setUsername(username);
			builder.setPassword(password);
			builder.setRequestType(RequestType.GET);
			builder.setResponseTypeJson();
			response = builder.build().execute();
		}

		return response;
	}

	/**
	 * Mirrors login but targets the /logout segment, with the same guard and the same encoding of
	 * the group id.
	 */
	static Response logout(Intent intent) {
		Response response = null;
		String username = intent.getStringExtra("INTENT_EXTRA_USERNAME");
		String account = intent.getStringExtra("INTENT_EXTRA_ACCOUNT");
		String password = intent.getStringExtra("INTENT_EXTRA_PASSWORD");
		String IdGroup = intent.getStringExtra("INTENT_EXTRA_GROUP_ID");
		if (username != null && username.length() > 0 && account != null && account.length() > 0
				&& password != null && password.length() > 0) {
			Request.Builder builder = new Request.Builder();
			builder.setPath("users/" + URLEncoder.encode(username.trim()) + "/"
					+ URLEncoder.encode(account.trim()) + "/groupnumbers/"
					+ URLEncoder.encode(IdGroup).trim() + "/logout");
			Log.d("Telenor One", "PATH:(GET LOGOUT BY AGENT):users/"
					+ URLEncoder.encode(username.trim()) + "/"
					+ URLEncoder.encode(account.trim()) + "/groupnumbers/"
					+ URLEncoder.encode(IdGroup).trim() + "/logout");
			builder.setUsername(username);
			builder.setPassword(password);
			builder.setRequestType(RequestType.GET);
			builder.setResponseTypeJson();
			response = builder.build().execute();
		}

		return response;
	}

	/**
	 * Addresses a specific agent by adding an encoded agent-id segment before checkAgentLogout.
	 * Both group id and agent id must be supplied, since the guard covers only the credentials and
	 * account.
	 */
	static Response adminLogout(Intent intent) {
		Response response = null;
		String username = intent.getStringExtra("INTENT_EXTRA_USERNAME");
		String account = intent.getStringExtra("INTENT_EXTRA_ACCOUNT");
		String password = intent.getStringExtra("INTENT_EXTRA_PASSWORD");
		String IdGroup = intent.getStringExtra("INTENT_EXTRA_GROUP_ID");
		String agentId = intent.getStringExtra("INTENT_EXTRA_AGENT_ID");
		if (username != null && username.length() > 0 && account != null && account.length() > 0
				&& password != null && password.length() > 0) {
			Request.Builder builder = new Request.Builder();
			// Both ids are encoded and then trimmed. A group "12" and agent "a 1" give
			// .../groupnumbers/12/a+1/checkAgentLogout.
			builder.setPath("users/" + URLEncoder.encode(username.trim()) + "/"
					+ URLEncoder.encode(account.trim()) + "/groupnumbers/"
					+ URLEncoder.encode(IdGroup).trim() + "/"
					+ URLEncoder.encode(agentId).trim() + "/checkAgentLogout");
			Log.d("Telenor One", "PATH:(GET LOGOUT BY ADMIN):users/"
					+ URLEncoder.encode(username.trim()) + "/"
					+ URLEncoder.encode(account.trim()) + "/groupnumbers/"
					+ URLEncoder.encode(IdGroup).trim() + "/"
					+ URLEncoder.encode(agentId).trim() + "/checkAgentLogout");
			builder.setUsername(username);
			builder.setPassword(password);
			builder.setRequestType(RequestType.GET);
			builder.setResponseTypeJson();
			response = builder.build().execute();
		}

		return response;
	}

	/**
	 * Same shape as logout, but ends in forceLogout and acts on the calling user's own session in
	 * the group.
	 */
	static Response forceLogout(Intent intent) {
		Response response = null;
		String username = intent.getStringExtra("INTENT_EXTRA_USERNAME");
		String account = intent.getStringExtra("INTENT_EXTRA_ACCOUNT");
		String password = intent.getStringExtra("INTENT_EXTRA_PASSWORD");
		String IdGroup = intent.getStringExtra("INTENT_EXTRA_GROUP_ID");
		if (username != null && username.length() > 0 && account != null && account.length() > 0
				&& password != null && password.length() > 0) {
			Request.Builder builder = new Request.Builder();
			builder.setPath("users/" + URLEncoder.encode(username.trim()) + "/"
					+ URLEncoder.encode(account.trim()) + "/groupnumbers/"
					+ URLEncoder.encode(IdGroup).trim() + "/forceLogout");
			Log.d("Telenor One", "PATH:(GET FORCE LOGOUT BY AGENT):users/"
					+ URLEncoder.encode(username.trim()) + "/"
					+ URLEncoder.encode(account.trim()) + "/groupnumbers/"
					+ URLEncoder.encode(IdGroup).trim() + "/forceLogout");
			builder.setUsername(username);
			builder.setPassword(password);
			builder.setRequestType(RequestType.GET);
			builder.setResponseTypeJson();
			response = builder.build().execute();
		}

		return response;
	}

	/**
	 * Sets another agent's login with .../groupnumbers/<group>/<agent>/setAgentLogin. Here the
	 * agent id is encoded but not trimmed, unlike in adminLogout.
	 */
	static Response adminLogin(Intent intent) {
		Response response = null;
		String username = intent.getStringExtra("INTENT_EXTRA_USERNAME");
		String account = intent.getStringExtra("INTENT_EXTRA_ACCOUNT");
		String password = intent.getStringExtra("INTENT_EXTRA_PASSWORD");
		String IdGroup = intent.getStringExtra("INTENT_EXTRA_GROUP_ID");
		String agentId = intent.getStringExtra("INTENT_EXTRA_AGENT_ID");
		if (username != null && username.length() > 0 && account != null && account.length() > 0
				&& password != null && password.length() > 0) {
			Request.Builder builder = new Request.Builder();
			builder.setPath("users/" + URLEncoder.encode(username.trim()) + "/"
					+ URLEncoder.encode(account.trim()) + "/groupnumbers/"
					+ URLEncoder.encode(IdGroup).trim() + "/" + URLEncoder.encode(agentId)
					+ "/setAgentLogin");
			Log.d("Telenor One", "PATH:(GET LOGIN BY ADMIN):users/"
					+ URLEncoder.encode(username.trim()) + "/"
					+ URLEncoder.encode(account.trim()) + "/groupnumbers/"
					+ URLEncoder.encode(IdGroup).trim() + "/"
					+ URLEncoder.encode(agentId) + "/setAgentLogin");
			builder.setUsername(username);
			builder.setPassword(password);
			builder.setRequestType(RequestType.GET);
			builder.setResponseTypeJson();
			response = builder.build().execute();
		}

		return response;
	}

	/**
	 * Counterpart of adminLogin ending in setAgentLogout. It uses the same encoding of the group
	 * and agent ids and the same guard on credentials and account.
	 */
	static Response adminForceLogout(Intent intent) {
		Response response = null;
		String username = intent.getStringExtra("INTENT_EXTRA_USERNAME");
		String account = intent.getStringExtra("INTENT_EXTRA_ACCOUNT");
		String password = intent.getStringExtra("INTENT_EXTRA_PASSWORD");
		String IdGroup = intent.getStringExtra("INTENT_EXTRA_GROUP_ID");
		String agentId = intent.getStringExtra("INTENT_EXTRA_AGENT_ID");
		if (username != null && username.length() > 0 && account != null && account.length() > 0
				&& password != null && password.length() > 0) {
			Request.Builder builder = new Request.Builder();
			builder.setPath("users/" + URLEncoder.encode(username.trim()) + "/"
					+ URLEncoder.encode(account.trim()) + "/groupnumbers/"
					+ URLEncoder.encode(IdGroup).trim() + "/" + URLEncoder.encode(agentId)
					+ "/setAgentLogout");
			Log.d("Telenor One", "PATH:(GET FORCE LOGOUT BY ADMIN):users/"
					+ URLEncoder.encode(username.trim()) + "/"
					+ URLEncoder.encode(account.trim()) + "/groupnumbers/"
					+ URLEncoder.encode(IdGroup).trim() + "/"
					+ URLEncoder.encode(agentId) + "/setAgentLogout");
			builder.setUsername(username);
			builder.setPassword(password);
			builder.setRequestType(RequestType.GET);
			builder.setResponseTypeJson();
			response = builder.build().execute();
		}

		return response;
	}

}
