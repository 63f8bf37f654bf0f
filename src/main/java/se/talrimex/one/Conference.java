/*
 * Shows the participants of the current conference call, with an elapsed-time clock and
 * per-participant mute and unmute buttons. onResume asks for the conference state through
 * CallUtils.getConference. The reply arrives in handleResponse, and updateParticipants merges it
 * into the ConferenceAdapter. Each newly seen participant gets a numbered placeholder name and a
 * NumberLookupTask; the task searches local contacts and sometimes the company phonebook, then
 * writes the found name back by number. The participant list is saved to activity preferences in
 * onPause and reloaded in onCreate. The clock runnable ticks on mHandler from onResume until
 * onPause stops it.
 */
package se.talrimex.one;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.talrimex.one.db.contacts.LocalContacts;
import se.talrimex.one.gson.GCallsDetail;
import se.talrimex.one.gson.GConferencesResponse;
import se.talrimex.one.gson.GContact;
import se.talrimex.one.gson.GContactResponse;
import se.talrimex.one.gson.GOne;
import se.talrimex.one.model.ServiceItem;
import se.talrimex.one.net.Response;
import se.talrimex.one.service.PhonebookAPI;
import se.talrimex.one.utils.CallUtils;
import se.talrimex.one.utils.NumberLookup;
import se.talrimex.one.utils.One;
import se.talrimex.one.utils.Result;
import se.talrimex.one.utils.cache.CacheManager;
import se.talrimex.one.utils.cache.ConferenceTimeCacheObject;
import se.talrimex.one.utils.cache.LookupNameCacheObject;

public class Conference extends ActivityBase {

    /**
     * Preferences key for the number of saved participants; the participants themselves use
     * numeric string keys (see saveState).
     */
    private static final String CONFERENCE_PARTICIPANT_COUNT = "CONFERENCE_PARTICIPANT_COUNT";
    private ListView mConferenceList;
    private TextView mConferenceTimeTextView;
    private Context mContext;
    /**
     * Start of the conference, subtracted from System.currentTimeMillis, so it must be epoch
     * milliseconds.
     */
    private long mStartTime;
    private ConferenceAdapter mConferenceAdapter;
    private Handler mHandler = new Handler();
    /**
     * Lookup tasks still in flight; onPause cancels them, and each removes itself after it
     * delivers a name.
     */
    private List<NumberLookupTask> mNumberLookupTaskList = new ArrayList<NumberLookupTask>();
    /**
     * Set when no cached start time exists; each conference response then supplies mStartTime.
     */
    private boolean mInitStartTime = false;
    private static final int CONFERENCE_STATE_UPDATE_INTERVAL = 2000;

    public Conference() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_conference);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mContext = this;

        mConferenceTimeTextView = (TextView) findViewById(R.id.ConferenceTimeTextView);
        mConferenceList = (ListView) findViewById(R.id.ConferenceParticipantListView);

        mConferenceAdapter = new ConferenceAdapter();
        mConferenceList.setAdapter(mConferenceAdapter);

        // Responses for these action names are delivered to handleResponse.
        registerForApiActions("ACTION_GET_CONFERENCE_CALLS", "ACTION_MUTE_CALL_CONFERENCE", "ACTION_UNMUTE_CALL_CONFERENCE");

        // Runs before the first request so the last known participants show while the request is
        // pending.
        restoreState();
    }

    @Override
    protected void onResume() {
        super.onResume();

        setSupportProgressBarIndeterminateVisibility(true);
        // The progress indicator turned on above is turned off in handleResponse.
        CallUtils.getConference(this);

        startTiming();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.conference_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Start time comes from CacheManager when present; otherwise mInitStartTime defers it to the
     * server response.
     */
    private void restoreState() {
        if (CacheManager.getCache(ConferenceTimeCacheObject.class.getSimpleName()) != null) {
            mStartTime = ((ConferenceTimeCacheObject) CacheManager
                    .getCache(ConferenceTimeCacheObject.class.getSimpleName())).getTime();
        } else {
            mInitStartTime = true;
        }

        SharedPreferences prefs = getPreferences(0);

        final int participantCount = prefs.getInt(CONFERENCE_PARTICIPANT_COUNT, 0);

        // Each participant occupies four consecutive keys: id, name, number, muted. With a count
        // of 2, keys "0" to "7" are read.
        for (int i = 0; i < participantCount * 4; i += 4) {

            String id = prefs.getString(Integer.toString(i), null);
            String name = prefs.getString(Integer.toString(i + 1), null);
            String number = prefs.getString(Integer.toString(i + 2), null);
            boolean isMuted = prefs.getBoolean(Integer.toString(i + 3), false);

            mConferenceAdapter.add(new ConferenceParticipant(id, name, number, isMuted));
        }
    }

    private Runnable mUpdateTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: 3,725,000 ms elapsed gives 3725 s, 62 min and 1 h, then 5 s and 2 min,
            // shown as "1:02:05". For 65 s the hour is 0, giving "01:05".
            int seconds = (int) ((System.currentTimeMillis() - mStartTime) / 1000);
            int minutes = seconds / 60;
            int hours = minutes / 60;
            seconds = seconds % 60;
            minutes = minutes % 60;

            mConferenceTimeTextView.setText("" + (hours > 0
                    ? String.format("%d:%02d:%02d", hours, minutes, seconds)
                    : String.format("%02d:%02d", minutes, seconds)));

            // Reposts itself every second; the chain ends only when stopTiming clears the handler.
            mHandler.postDelayed(this, 1000);
        }
    };

    void startTiming() {
        // A delay of 0 shows the time at once instead of after the first second.
        mHandler.postDelayed(mUpdateTimeRunnable, 0);
    }

    void stopTiming() {
        // A null token removes every pending callback and message on mHandler, including the clock
        // runnable.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Writes the same four-keys-per-participant layout that restoreState reads. Keys left from a
     * longer earlier list stay stored, but the saved count keeps them from being read.
     */
    private void saveState() {
        int index = 0;

        SharedPreferences.Editor editor = getPreferences(0).edit();

        for (ConferenceParticipant conferenceParticipant : mConferenceAdapter.getParticipants()) {
            editor.putString(Integer.toString(index), conferenceParticipant.getId());
            index++;
            editor.putString(Integer.toString(index), conferenceParticipant.getName());
            index++;
            editor.putString(Integer.toString(index), conferenceParticipant.getNumber());
            index++;
            editor.putBoolean(Integer.toString(index), conferenceParticipant.getIsMuted());
            index++;
        }

        editor.putInt(CONFERENCE_PARTICIPANT_COUNT, mConferenceAdapter.getParticipants().size());
        // commit writes synchronously, so the state is stored before the activity can be
        // destroyed.
        editor.commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopTiming();
        mHandler.removeCallbacksAndMessages(null);

        // cancel(true) interrupts the worker thread, and searchLocal also checks isCancelled per
        // contact. A cancelled AsyncTask skips onPostExecute, so it never writes its name.
        for (NumberLookupTask nameTask : mNumberLookupTaskList) {
            nameTask.cancel(true);
        }

        saveState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:

                this.onBackPressed();
                break;

            case R.id.menu_refresh:
                setSupportProgressBarIndeterminateVisibility(true);
                CallUtils.getConference(this);
                break;

            default:
                // unknown option
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * One row of the list: the server call id, the shown name (a placeholder until a lookup
     * replaces it), the number and the local mute flag.
     */
    class ConferenceParticipant {

        private String id;
        private String name;
        private String number;
        private boolean isMuted;

        public ConferenceParticipant(String id, String name, String number, boolean isMuted) {
            this.id = id;
            this.name = name;
            this.number = number;
            this.isMuted = isMuted;
        }

        public String getId() {
            return id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getName() {
            return name;
        }

        public String getNumber() {
            return number;
        }

        public void setIsMuted(boolean muted) {
            this.isMuted = muted;
        }

        public boolean getIsMuted() {
            return isMuted;
        }
    }

    class ConferenceAdapter extends BaseAdapter {

        private List<ConferenceParticipant> mConferenceParticipants;

        public ConferenceAdapter() {
            mConferenceParticipants = new ArrayList<ConferenceParticipant>();
        }

        public List<ConferenceParticipant> getParticipants() {
            return mConferenceParticipants;
        }

        /**
         * Returns a new set, so updateParticipants can remove from the adapter while iterating
         * these ids.
         */
        public Set<String> getParticipantIds() {
            Set<String> ids = new HashSet<String>();

            for (int index = 0; index < mConferenceParticipants.size(); index++) {
                ids.add(mConferenceParticipants.get(index).getId());
            }

            return ids;
        }

        /**
         * Changes only the local flag and the list; the click handler sends the matching server
         * request.
         */
        public void muteId(String id) {
            for (ConferenceParticipant conferenceParticipant : mConferenceParticipants) {
                if (conferenceParticipant.getId().equals(id)) {
                    conferenceParticipant.setIsMuted(true);
                }
            }
            notifyDataSetChanged();
        }

        public void unmuteId(String id) {
            for (ConferenceParticipant conferenceParticipant : mConferenceParticipants) {
                if (conferenceParticipant.getId().equals(id)) {
                    conferenceParticipant.setIsMuted(false);
                }
            }
            notifyDataSetChanged();
        }

        public boolean contains(String id) {
            for (int index = 0; index < mConferenceParticipants.size(); index++) {
                if (mConferenceParticipants.get(index).getId().equals(id)) {
                    return true;
                }
            }
            return false;
        }

        public void add(ConferenceParticipant conferenceParticipant) {
            mConferenceParticipants.add(conferenceParticipant);
            notifyDataSetChanged();
        }

        /**
         * Removes entries with the given id and refreshes the list.
         */
        public void remove(String id) {
            for (int index = 0; index < mConferenceParticipants.size(); index++) {
                if (mConferenceParticipants.get(index).getId().equals(id)) {
                    mConferenceParticipants.remove(index);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Matches by number rather than id, because the lookup task only carries the number; every
         * participant with that number gets the name.
         */
        public void update(String number, String name) {
            for (int index = 0; index < mConferenceParticipants.size(); index++) {
                if (mConferenceParticipants.get(index).getNumber().equals(number)) {
                    mConferenceParticipants.get(index).setName(name);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mConferenceParticipants.size();
        }

        @Override
        public Object getItem(int i) {
            // No item object is exposed; getView reads the participant list directly by position.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            ViewHolder viewHolder;

            // Rows are recycled: a new view is inflated only once, and its child views are cached
            // in a ViewHolder tag.
            if (view == null) {

                view = View.inflate(parent.getContext(), R.layout.call_handling_conference_item, null);

                viewHolder = new ViewHolder();

                viewHolder.name = (TextView) view.findViewById(R.id.ConferenceItemNameTextView);
                viewHolder.number = (TextView) view.findViewById(R.id.ConferenceItemNumberTextView);
                viewHolder.mute = (ImageButton) view.findViewById(R.id.ConferenceItemMuteButton);
                viewHolder.unmute = (ImageButton) view.findViewById(R.id.ConferenceItemUnmuteButton);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // The participant id is bound to the buttons on every bind, so a recycled row's
            // listener acts on the participant now shown there.
            viewHolder.mute.setTag(mConferenceParticipants.get(position).getId());
            viewHolder.unmute.setTag(mConferenceParticipants.get(position).getId());

            viewHolder.mute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String id = ((String) view.getTag());
                    // The contains check skips clicks for a participant that a newer response has
                    // already removed.
                    if (id != null && mConferenceAdapter.contains(id)) {
                        mConferenceAdapter.muteId(id);
                        // The mute flag is updated locally before the server request, so the
                        // button swaps at once.
                        CallUtils.muteCallConference(Conference.this, id);
                    }
                }
            });

            viewHolder.unmute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String id = ((String) view.getTag());
                    if (id != null && mConferenceAdapter.contains(id)) {
                        mConferenceAdapter.unmuteId(id);
                        CallUtils.unmuteCallConference(Conference.this, id);
                    }
                }
            });

            viewHolder.name.setText(mConferenceParticipants.get(position).getName());
            viewHolder.number.setText(mConferenceParticipants.get(position).getNumber());

            // Exactly one of the two buttons is visible; INVISIBLE keeps its layout space, so the
            // row does not shift.
            if (mConferenceParticipants.get(position).isMuted) {
                viewHolder.mute.setVisibility(View.INVISIBLE);
                viewHolder.unmute.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mute.setVisibility(View.VISIBLE);
                viewHolder.unmute.setVisibility(View.INVISIBLE);
            }

            return view;
        }
    }

    /**
     * Caches row child views so getView avoids repeated findViewById calls.
     */
    private static class ViewHolder {
        TextView name;
        TextView number;
        ImageButton mute;
        ImageButton unmute;
    }

    @Override
    protected void handleResponse(String action, Response response) throws Exception {
        // The progress indicator is cleared for every response, whatever the action.
        setSupportProgressBarIndeterminateVisibility(false);

        if (action.equals("ACTION_GET_CONFERENCE_CALLS")) {

            GConferencesResponse conference = new Gson().fromJson(response.getMessage(),
                    GConferencesResponse.class);

            // finish() does not return from this method; the rest of the update still runs on this
            // response.
            if (conference.getState() == null) {
                // call over
                Conference.this.finish();
            }

            // Because mInitStartTime is never reset, every response overwrites mStartTime when no
            // cached time existed.
            if (mInitStartTime) {
                mStartTime = conference.getConferenceTime();
            }

            updateParticipants(conference);
        }
    }

    /**
     * Reconciles the adapter with the server list. Example: adapter {a, b}, response {b, c}: a is
     * removed, leaving a count of 1, then c is added as the conf_call label plus "2" and a lookup
     * starts for its number.
     */
    private void updateParticipants(GConferencesResponse conference) {

        Set<String> newParticipants = new HashSet<String>();

        Map<String, String> participantNumbers = new HashMap<String, String>();

        for (GCallsDetail participant : conference.getCalls()) {
            newParticipants.add(participant.getId());
            // A repeated id in the response keeps its last number.
            participantNumbers.put(participant.getId(), participant.getMsisdn());
        }

        for (String id : mConferenceAdapter.getParticipantIds()) {
            if (!newParticipants.contains(id)) {
                mConferenceAdapter.remove(id);
            }
        }

        // HashSet order decides which new participant gets which placeholder number, so it need
        // not follow response order.
        for (String id : newParticipants) {
            if (!mConferenceAdapter.contains(id)) {
                mConferenceAdapter.add(new ConferenceParticipant(id, getResources().getString(R.string.conf_call) + " "
                        + (mConferenceAdapter.getCount() + 1)
                        , participantNumbers.get(id)
                        , false));
                // One lookup per newly added participant; existing participants keep their names.
                NumberLookupTask numberLookupTask = new NumberLookupTask();

                mNumberLookupTaskList.add(numberLookupTask);
                numberLookupTask.execute(participantNumbers.get(id));
            }
        }
    }

    /**
     * Resolves a number to a display name off the UI thread. The result is [number, name], which
     * onPostExecute applies by number.
     */
    class NumberLookupTask extends AsyncTask<String, Void, String[]> {

        /**
         * Queries the company phonebook with a compacted national form of the number. A hit is
         * accepted only when the search returns exactly one contact. Its match type is the best
         * NumberLookup.rank over that contact's numbers, starting from NOT_A_NUMBER.
         */
        private Result searchCompany(String number) {

            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

            // format number in national format, fall back to the raw number
            String formattedNumber = number;
            try {
                // The "+" makes the number parse as international without a default region; if
                // parsing fails, the raw number is sent unchanged.
                PhoneNumber phoneNumber = phoneUtil.parse("+" + number, null);
                formattedNumber = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                // Dashes and spaces are stripped from the national format before it is used as the
                // query.
                formattedNumber = formattedNumber.replaceAll("-", "");
                formattedNumber = formattedNumber.replace(" ", "");
            } catch (NumberParseException e) {
            }

            OneApplication application = (OneApplication) getApplicationContext();

            Intent apiIntent = new Intent();
            apiIntent.putExtra("INTENT_EXTRA_PASSWORD", application.getPassword());
            apiIntent.putExtra("INTENT_EXTRA_USERNAME", application.getUsername());
            apiIntent.putExtra("INTENT_EXTRA_ACCOUNT", application.getMSISDN());
            apiIntent.putExtra("INTENT_EXTRA_QUERY", formattedNumber);
            Response companyResponse = PhonebookAPI.loadContacts(apiIntent);

            GContactResponse contactsResponse = new Gson().fromJson(companyResponse.getMessage(), GContactResponse.class);

            // Only a single company hit is used
            if (contactsResponse.contacts.size() == 1) {
                GContact gcontact = contactsResponse.contacts.get(0);

                PhoneNumberUtil.MatchType matchTypeDebug = PhoneNumberUtil.MatchType.NOT_A_NUMBER;

                for (String comparisonNumberString : gcontact.getNumbers()) {
                    PhoneNumberUtil.MatchType matchType = phoneUtil.isNumberMatch(number, comparisonNumberString);
                    Log.d("Telenor One", "comparing COMPANY PHONEBOOK [" + number + "] and [" + comparisonNumberString + "] -> " + matchType);
                    if (NumberLookup.rank(matchType) > NumberLookup.rank(matchTypeDebug)) {
                        matchTypeDebug = matchType;
                    }
                }

                return new Result(gcontact.getName(), number, Integer.toString(gcontact.getId()), Result.Origin.COMPANY, matchTypeDebug, gcontact);
            } else {
                return null;
            }
        }

        /**
         * Scans every local contact (empty filter) and compares each of its numbers. EXACT_MATCH
         * returns at once. NSN_MATCH and SHORT_NSN_MATCH keep the best-ranked candidate. Any other
         * match type is ignored.
         */
        private Result searchLocal(String number) {
            boolean foundResult = false;

            String resultId = null;
            String resultName = null;

            Cursor phoneBookCursor;

            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            phoneBookCursor = LocalContacts.get(Conference.this, "");

            PhoneNumberUtil.MatchType matchTypeDebug = PhoneNumberUtil.MatchType.NOT_A_NUMBER;

            if (phoneBookCursor.moveToFirst()) {
                do {
                    // Checked once per contact, so cancelling in onPause stops a long scan between
                    // contacts.
                    if (isCancelled()) {
                        phoneBookCursor.close();
                        return null;
                    }

                    String name = phoneBookCursor.
                            getString(phoneBookCursor.getColumnIndex("DISPLAY_NAME"));
                    String lookup = phoneBookCursor.
                            getString(phoneBookCursor.getColumnIndex("lookup"));
                    String[] numbers = LocalContacts.getPhoneNumbers(Conference.this, lookup);
                    for (String comparisonNumberString : numbers) {
                        PhoneNumberUtil.MatchType matchType = phoneUtil.isNumberMatch(number, comparisonNumberString);
                        Log.d("Telenor One", "comparing LOCAL PHONEBOOK [" + number + "] and [" + comparisonNumberString + "] -> " + matchType);
                        switch (matchType) {
                            case SHORT_NSN_MATCH:
                            case NSN_MATCH:
                                if (NumberLookup.rank(matchType) > NumberLookup.rank(matchTypeDebug)) {
                                    resultName = name;
                                    resultId = lookup;
                                    matchTypeDebug = matchType;
                                }
                                foundResult = true;
                                break;
                            case EXACT_MATCH:
                                // The cursor is closed on each exit path: cancel, exact match and
                                // end of scan.
                                phoneBookCursor.close();
                                return new Result(name, number, lookup, Result.Origin.LOCAL, matchType, null);
                        }
                    }
                } while (phoneBookCursor.moveToNext());
            }
            // If we did not find an exact match, return the best ranked partial match
            phoneBookCursor.close();

            if (foundResult) {
                return new Result(resultName, number, resultId, Result.Origin.LOCAL, matchTypeDebug, null);
            }

            return null;
        }

        @Override
        protected String[] doInBackground(String... cbParam) {

            // Only the first parameter is used; execute is called with a single number.
            String originatingNumber = cbParam[0];

            // Look for number in cache(s)

            if (CacheManager.getCache(originatingNumber) != null) {
                LookupNameCacheObject objFromCache = (LookupNameCacheObject) CacheManager.getCache(originatingNumber);
                // A cached name that NumberLookup.isValid accepts is returned without searching.
                if (NumberLookup.isValid(mContext, objFromCache)) {
                    return new String[]{originatingNumber, objFromCache.getResult().getName()};
                }
            }

            GOne one = One.createFromStorage(Conference.this);

            Result result = null;
            // The company phonebook is searched only when both the PHONEBOOK and the DIVERSIONS
            // services are enabled; otherwise only local contacts are used.
            if (one != null && one.isServiceEnabled(ServiceItem.PHONEBOOK) && one.isServiceEnabled(ServiceItem.DIVERSIONS)) {
                Result localResult = searchLocal(originatingNumber);
                Result companyResult = searchCompany(originatingNumber);

                if (localResult != null && companyResult == null) {
                    result = localResult;
                    CacheManager.putCache(new LookupNameCacheObject(originatingNumber, result));
                }
                if (localResult == null && companyResult != null) {
                    result = companyResult;
                    CacheManager.putCache(new LookupNameCacheObject(originatingNumber, result));
                }
                // When both sources match, local wins only with a strictly higher rank; a tie goes
                // to the company result.
                if (localResult != null && companyResult != null) {
                    if (NumberLookup.rank(localResult.getMatchType()) > NumberLookup.rank(companyResult.getMatchType())) {
                        result = localResult;
                        CacheManager.putCache(new LookupNameCacheObject(originatingNumber, result));
                    } else {
                        result = companyResult;
                        CacheManager.putCache(new LookupNameCacheObject(originatingNumber, result));
                    }
                }
            } else {
                Result localResult = searchLocal(originatingNumber);

                if (localResult != null) {
                    result = localResult;
                    CacheManager.putCache(new LookupNameCacheObject(originatingNumber, result));
                }
            }
            // A failed lookup yields the unknown label and is not cached, so later lookups of this
            // number search again.
            if (result == null) {
                return new String[]{originatingNumber, getResources().getString(R.string.conf_detail_item_unknown_label)};
            } else {
                return new String[]{originatingNumber, result.getName()};
            }
        }

        @Override
        protected void onPostExecute(String[] result) {
            // result[0] is the number that update matches on, and result[1] is the name to show.
            mConferenceAdapter.update(result[0], result[1]);
            // The finished task leaves the list that onPause cancels.
            System.out.println("Conference: removing: " + mNumberLookupTaskList.remove(this));
        }
    }
}
