/*
 * Callers build an intent with one of the static helpers, which add the stored credentials and any
 * action-specific extras, and then start the service. onHandleIntent runs on the worker thread and
 * takes one intent at a time. It handles two local actions itself and passes every other action to
 * the switch in makeRequest. After the request it does extra work for login and call log answers,
 * starts a log task with a descriptive endpoint name, and sends the result through
 * makeResultIntent. The overlay action is also seen in onStartCommand, on the main thread, before
 * it is queued.
 */
package se.talrimex.one.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import se.talrimex.one.CallOverlay;
import se.talrimex.one.Manifest;
import se.talrimex.one.OneApplication;
import se.talrimex.one.analytics.LogTask;
import se.talrimex.one.db.calllog.ConnectLogTable;
import se.talrimex.one.net.Response;
import se.talrimex.one.phonebook.ContactResponseRanger;
import se.talrimex.one.utils.InCallNotification;

/**
 * Runs the request intents of the v1 screens one at a time: each action is handed to the *API
 * method that makes the request, and the answer is broadcast back under the same action with the
 * request's tag, to receivers holding the result permission. Answers with status -1 or -2 (no
 * connection, no answer) are broadcast as null.
 */
public class OneService extends IntentService {
    /**
     * The same name serves as the log tag and, through the constructor, as the name of the
     * IntentService worker thread.
     */
    private static final String TAG = OneService.class.getSimpleName();

    /**
     * Receivers read the answer and the caller's tag back under these two keys.
     */
    public static final String INTENT_EXTRA_RESPONSE = "INTENT_EXTRA_RESPONSE";
    public static final String INTENT_EXTRA_TAG = "INTENT_EXTRA_TAG";

    /**
     * Descriptive endpoint names used only when logging. makeRequest never reads this map, so
     * changing a name here does not change the request that is made.
     */
    private static final Map<String, String> ENDPOINTS = new HashMap<>();

    static {
        ENDPOINTS.put("ACTION_VERSION_CHECK", "versioncheck/get");
        ENDPOINTS.put("ACTION_CHECK_VERSION", "version");
        ENDPOINTS.put("ACTION_LOGIN", "login");
        ENDPOINTS.put("ACTION_GET_CALL_LOG", "calllog/get");
        ENDPOINTS.put("ACTION_CHECK_FEEDBACK_MAINTENANCE", "feedback/maintenance/get");
        ENDPOINTS.put("ACTION_FEEDBACK", "feedback/post");
        ENDPOINTS.put("ACTION_REQUEST_PASSWORD", "password/sms");
        ENDPOINTS.put("ACTION_LOAD_HOMESCREEN_DATA", "one/get");
        ENDPOINTS.put("ACTION_SET_PROFILE", "one/put");
        ENDPOINTS.put("ACTION_GET_DIVERSIONS", "diversion/get");
        ENDPOINTS.put("ACTION_DELETE_DIVERSION", "diversion/delete");
        ENDPOINTS.put("ACTION_UPDATE_CUSTOM_DIVERSION", "diversion/put");
        ENDPOINTS.put("ACTION_SET_QUICK_DIVERSION", "diversion/presets/put");
        ENDPOINTS.put("ACTION_SET_CUSTOM_DIVERSION", "diversion/post");
        // This action shares its name with ACTION_DELETE_DIVERSION, so the endpoint alone does not
        // tell the two apart in the log; the intent in the bundle still does.
        ENDPOINTS.put("ACTION_DELETE_ACTIVE_DIVERSIONS", "diversion/delete");
        ENDPOINTS.put("ACTION_SET_NEW_PASSWORD", "password/put");
        ENDPOINTS.put("ACTION_GET_CALL_WAITING", "callwaiting/get");
        ENDPOINTS.put("ACTION_SET_CALL_WAITING", "callwaiting/put");
        ENDPOINTS.put("ACTION_LOAD_CALL_FORWARD_SETTINGS", "callforward/get");
        ENDPOINTS.put("ACTION_GET_CLI_SETTINGS", "cli/get");
        ENDPOINTS.put("ACTION_SET_CLI_SETTING", "cli/put");
        ENDPOINTS.put("ACTION_GET_GROUPNUMBERS", "groupnumbers");
        ENDPOINTS.put("ACTION_GET_GROUPNUMBER", "groupnumber/get");
        ENDPOINTS.put("ACTION_GET_GROUPNUMBER_DETAILS", "groupnumber/details/get");
        ENDPOINTS.put("ACTION_LOGIN_AGENT_BY_AGENT", "groupnumber/login");
        ENDPOINTS.put("ACTION_LOGOUT_AGENT_BY_AGENT", "groupnumber/logout");
        ENDPOINTS.put("ACTION_FORCE_LOGOUT_AGENT_BY_AGENT", "groupnumber/forcelogout");
        ENDPOINTS.put("ACTION_LOGIN_AGENT_BY_ADMIN", "groupnumber/agent/login");
        ENDPOINTS.put("ACTION_LOGOUT_AGENT_BY_ADMIN", "groupnumber/agent/logout");
        ENDPOINTS.put("ACTION_FORCE_LOGOUT_AGENT_BY_ADMIN", "groupnumber/agent/forcelogout");
        ENDPOINTS.put("ACTION_GET_CONTACT_FAVOURITES", "phonebook/favorites/get");
        ENDPOINTS.put("ACTION_GET_CONTACTS", "phonebook/search");
        // This action shares its endpoint name with ACTION_GET_CONTACTS, just as both actions
        // share one request method in makeRequest.
        ENDPOINTS.put("ACTION_SEARCH_CONTACTS", "phonebook/search");
        ENDPOINTS.put("ACTION_LOAD_USER_INFO", "phonebook/get");
        ENDPOINTS.put("ACTION_LOAD_USER_DETAILS", "phonebook/details/get");
        ENDPOINTS.put("ACTION_ADD_FAVOURITE", "phonebook/favorites/put");
        ENDPOINTS.put("ACTION_REMOVE_FAVOURITE", "phonebook/favorites/delete");
        ENDPOINTS.put("ACTION_GET_CALLS", "calls/get");
        ENDPOINTS.put("ACTION_START_CALL", "calls/post");
        ENDPOINTS.put("ACTION_END_CALL", "calls/delete");
        ENDPOINTS.put("ACTION_HOLD_CALL", "calls/hold/put");
        ENDPOINTS.put("ACTION_RESUME_CALL", "calls/hold/delete");
        ENDPOINTS.put("ACTION_BLIND_TRANSFER", "calls/transfer/blind");
        ENDPOINTS.put("ACTION_CONSULTATIVE_TRANSFER", "calls/transfer/consultative");
        ENDPOINTS.put("ACTION_GET_CONFERENCE_CALLS", "calls/conference/get");
        ENDPOINTS.put("ACTION_START_CONFERENCE", "calls/conference/post");
        ENDPOINTS.put("ACTION_END_CONFERENCE", "calls/conference/delete");
        ENDPOINTS.put("ACTION_ADD_CALL_CONFERENCE", "calls/conference/put");
        ENDPOINTS.put("ACTION_MUTE_CALL_CONFERENCE", "calls/conference/mute/put");
        ENDPOINTS.put("ACTION_UNMUTE_CALL_CONFERENCE", "calls/conference/mute/delete");
    }

    public OneService() {
        // IntentService uses this name for its single worker thread.
        super(TAG);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService, so it must go to the foreground at once, before
        // any queued request is done.
        if (intent != null && "ACTION_SHOW_CALL_OVERLAY".equals(intent.getAction())) {
            startForeground(InCallNotification.IN_CALL_NOTIFICATION_ID, InCallNotification.getNotification(this));
        }
        // The overlay intent still goes through super, so it is also queued, and onHandleIntent
        // opens the overlay later.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent without an action has nothing to dispatch on, so it is dropped without a log
        // entry or a broadcast.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();

        // Both local actions return before the request, log and broadcast steps, so receivers
        // never get a result for them.
        if (action.equals("ACTION_SHOW_CALL_OVERLAY")) {
            startActivity(CallOverlay.makeIntent(this));
            return;
        }
        if (action.equals("ACTION_ADD_CALL_LOG_ENTRY")) {
            ConnectLogTable.insertNumber(this, intent.getStringExtra(Intent.EXTRA_TEXT),
                    intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
            return;
        }

        // makeRequest returns null for an unknown action, and each step below checks for null
        // before it uses the response.
        Response response = makeRequest(action, intent);

        // A successful login resets the session validation. A successful call log answer is parsed
        // here, on the worker thread, before the broadcast goes out, so receivers are only told
        // after the parse has run.
        if (action.equals("ACTION_LOGIN") && response != null && response.isStatusOk()) {
            SessionManager.resetSessionValidation(getApplicationContext());
        } else if (action.equals("ACTION_GET_CALL_LOG") && response != null && response.isStatusOk()) {
            CallLogResponseParser.parseResponse(this, response.getMessage());
        }

        // An endpoint name set by the caller takes precedence. Otherwise the map gives the name,
        // or null for an action it does not list.
        String endpoint = intent.getStringExtra("INTENT_EXTRA_DESCRIPTIVE_ENDPOINT");
        if (endpoint == null) {
            endpoint = ENDPOINTS.get(action);
        }
        // The log runs on its own thread so the next queued intent is not held up. It gets the
        // response before the -1 and -2 answers are nulled below, so the log still records those
        // statuses.
        int signalStrength = ((OneApplication) getApplication()).getLatestSignalStrength();
        new Thread(new LogTask(getApplicationContext(), new LogTask.LogTaskBundle(intent, response, endpoint, signalStrength))).start();

        // responses with status codes -1 and -2 are not broadcast
        if (response != null && (response.getHttpStatusCode() == -1 || response.getHttpStatusCode() == -2)) {
            response = null;
        }

        // The tag is read from the request intent and sent back unchanged (null if it was never
        // set), so a receiver can match an answer to its request, as the contact search does with
        // its query.
        sendBroadcast(makeResultIntent(action, intent.getStringExtra(INTENT_EXTRA_TAG), response),
                Manifest.permission.REQUEST_SERVICE_RESULT_PERMISSION);
    }

    private Response makeRequest(String action, Intent intent) {
        // Each case passes the whole intent on, and the API method reads the credentials and
        // extras it needs from it. GET_CONTACTS and SEARCH_CONTACTS share one method and differ
        // only in the query extra.
        switch (action) {
            case "ACTION_VERSION_CHECK":
                return AppAPI.VersionCheck.getVersionCheckResponse(intent);
            case "ACTION_CHECK_VERSION":
                return AppAPI.Version.getVersion(intent);
            case "ACTION_LOGIN":
                return AppAPI.Users.getLogin(intent);
            case "ACTION_GET_CALL_LOG":
                return AppAPI.Users.getCallLog(intent);
            case "ACTION_CHECK_FEEDBACK_MAINTENANCE":
                return AppAPI.Feedback.getFeedbackMaintenanceResponse(intent);
            case "ACTION_FEEDBACK":
                return AppAPI.Feedback.getFeedbackResponse(intent);
            case "ACTION_REQUEST_PASSWORD":
                return UserAPI.sendNewPassword(intent);
            case "ACTION_LOAD_HOMESCREEN_DATA":
                return HomescreenAPI.loadHomescreenData(intent);
            case "ACTION_SET_PROFILE":
                return HomescreenAPI.setProfile(intent);
            case "ACTION_GET_DIVERSIONS":
                return DiversionAPI.getDiversions(intent);
            case "ACTION_DELETE_DIVERSION":
                return DiversionAPI.deleteDiversion(intent);
            case "ACTION_UPDATE_CUSTOM_DIVERSION":
                return DiversionAPI.updateCustomDiversion(intent);
            case "ACTION_SET_QUICK_DIVERSION":
                return DiversionAPI.setQuickDiversion(intent);
            case "ACTION_SET_CUSTOM_DIVERSION":
                return DiversionAPI.setCustomDiversion(intent);
            case "ACTION_DELETE_ACTIVE_DIVERSIONS":
                return DiversionAPI.deleteActiveDiversions(intent);
            case "ACTION_SET_NEW_PASSWORD":
                return UserAPI.setNewPassword(intent);
            case "ACTION_GET_CALL_WAITING":
                return UserAPI.getCallWaitingStatus(intent);
            case "ACTION_SET_CALL_WAITING":
                return UserAPI.setCallWaitingStatus(intent);
            case "ACTION_LOAD_CALL_FORWARD_SETTINGS":
                return CallForwardAPI.loadCallForwardSettings(intent);
            case "ACTION_GET_CLI_SETTINGS":
                return CliAPI.loadCliSettings(intent);
            case "ACTION_SET_CLI_SETTING":
                return CliAPI.setCliSetting(intent);
            case "ACTION_GET_GROUPNUMBERS":
                return GroupnumberAPI.getGroupnumbers(intent);
            case "ACTION_GET_GROUPNUMBER":
                return GroupnumberAPI.getGroupnumber(intent);
            case "ACTION_GET_GROUPNUMBER_DETAILS":
                return GroupnumberAPI.getGroupnumberDetails(intent);
            case "ACTION_LOGIN_AGENT_BY_AGENT":
                return GroupnumberAPI.login(intent);
            case "ACTION_LOGOUT_AGENT_BY_AGENT":
                return GroupnumberAPI.logout(intent);
            case "ACTION_FORCE_LOGOUT_AGENT_BY_AGENT":
                return GroupnumberAPI.forceLogout(intent);
            case "ACTION_LOGIN_AGENT_BY_ADMIN":
                return GroupnumberAPI.adminLogin(intent);
            case "ACTION_LOGOUT_AGENT_BY_ADMIN":
                return GroupnumberAPI.adminLogout(intent);
            case "ACTION_FORCE_LOGOUT_AGENT_BY_ADMIN":
                return GroupnumberAPI.adminForceLogout(intent);
            case "ACTION_GET_CONTACT_FAVOURITES":
                return PhonebookAPI.loadFavourites(intent);
            case "ACTION_GET_CONTACTS":
            case "ACTION_SEARCH_CONTACTS":
                return PhonebookAPI.loadContacts(intent);
            case "ACTION_LOAD_USER_INFO":
                return PhonebookAPI.loadUserInfo(intent);
            case "ACTION_LOAD_USER_DETAILS":
                return PhonebookAPI.loadUserDetails(intent);
            case "ACTION_ADD_FAVOURITE":
                return PhonebookAPI.addFavourite(intent);
            case "ACTION_REMOVE_FAVOURITE":
                return PhonebookAPI.removeFavourite(intent);
            case "ACTION_GET_CALLS":
                return InCallServicesAPI.getCalls(intent);
            case "ACTION_START_CALL":
                return InCallServicesAPI.startCall(intent);
            case "ACTION_END_CALL":
                return InCallServicesAPI.endCall(intent);
            case "ACTION_HOLD_CALL":
                return InCallServicesAPI.holdCall(intent);
            case "ACTION_RESUME_CALL":
                return InCallServicesAPI.resumeCall(intent);
            case "ACTION_BLIND_TRANSFER":
                return InCallServicesAPI.blindTransfer(intent);
            case "ACTION_CONSULTATIVE_TRANSFER":
                return InCallServicesAPI.consultativeTransfer(intent);
            case "ACTION_GET_CONFERENCE_CALLS":
                return InCallServicesAPI.getConferenceCalls(intent);
            case "ACTION_START_CONFERENCE":
                return InCallServicesAPI.startConference(intent);
            case "ACTION_END_CONFERENCE":
                return InCallServicesAPI.endConference(intent);
            case "ACTION_ADD_CALL_CONFERENCE":
                return InCallServicesAPI.addCallConference(intent);
            case "ACTION_MUTE_CALL_CONFERENCE":
                return InCallServicesAPI.muteCallConference(intent);
            case "ACTION_UNMUTE_CALL_CONFERENCE":
                return InCallServicesAPI.unmuteCallConference(intent);
            default:
                // An unknown action is logged and gives null, which onHandleIntent then logs and
                // broadcasts under that action like a request that got no answer.
                Log.w(TAG, "Unknown action " + action);
                return null;
        }
    }

    /**
     * The request's action is reused as the broadcast action, so a receiver registered for an
     * action gets answers only for that action.
     */
    public static Intent makeResultIntent(String action, String tag, Response response) {
        Intent intent = new Intent(action);
        intent.putExtra(INTENT_EXTRA_RESPONSE, response);
        intent.putExtra(INTENT_EXTRA_TAG, tag);
        return intent;
    }

    /**
     * The username, password and account number are read from the application when the intent is
     * built, so a later change of login does not reach intents already queued.
     */
    private static Intent createIntent(Context context, OneApplication app, String action) {
        Intent intent = new Intent(context, OneService.class);
        intent.setAction(action);
        intent.putExtra("INTENT_EXTRA_USERNAME", app.getUsername());
        intent.putExtra("INTENT_EXTRA_PASSWORD", app.getPassword());
        intent.putExtra("INTENT_EXTRA_ACCOUNT", app.getMSISDN());
        return intent;
    }

    public static Intent createIntentLoadHomescreenData(Context context, OneApplication app) {
        return createIntent(context, app, "ACTION_LOAD_HOMESCREEN_DATA");
    }

    public static Intent createIntentGetContactFavourites(Context context, OneApplication app) {
        return createIntent(context, app, "ACTION_GET_CONTACT_FAVOURITES");
    }

    /**
     * Lists the whole company directory a page at a time: the search for "*" matches every
     * contact.
     */
    public static Intent createIntentGetContacts(Context context, OneApplication app, ContactResponseRanger ranger) {
        Intent intent = createIntent(context, app, "ACTION_GET_CONTACTS");
        intent.putExtra("INTENT_EXTRA_QUERY", "*");
        intent.putExtra("INTENT_EXTRA_RANGE", ranger.getRange());
        return intent;
    }

    public static Intent createIntentSearchContacts(Context context, OneApplication app, String query, ContactResponseRanger ranger) {
        Intent intent = createIntent(context, app, "ACTION_SEARCH_CONTACTS");
        intent.putExtra("INTENT_EXTRA_QUERY", query);
        intent.putExtra("INTENT_EXTRA_RANGE", ranger.getRange());
        // The query doubles as the tag, so the answer carries its query back and a screen can tell
        // which search an answer belongs to.
        intent.putExtra(INTENT_EXTRA_TAG, query);
        return intent;
    }
}
