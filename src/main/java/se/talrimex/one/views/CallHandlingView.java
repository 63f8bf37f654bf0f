/*
 * Builds the in-call handling screen: a vertical layout whose inflated top-level children act as
 * ten indexed panels, shown or hidden per DisplayMode, plus two CallsDetailView slots and one
 * ConferenceDetailView slot that render call data. A caller pushes server data in through
 * updateDisplay, which reads the mode from the GCallsResponse and hands single calls or the
 * conference to the detail views, while setDisplayMode separately drives panel visibility. Each
 * detail view keeps a small state number (IDLE, INITIALIZED, PREPARING, PREPARED) so that repeated
 * updates for the same call don't restart its clock or its name lookup, and runs a Handler tick
 * that redraws elapsed time every second. Call slots resolve the caller's name off the UI thread
 * from a cache, the local contacts and, when the services are enabled, a company phonebook. The
 * host is expected to forward onPause and onResume so that timers and lookups stop and restart
 * with it.
 */
package se.talrimex.one.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.MatchType;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.text.ParseException;

import se.talrimex.one.Conference;
import se.talrimex.one.Contact;
import se.talrimex.one.OneApplication;
import se.talrimex.one.R;
import se.talrimex.one.analytics.AnalyticsEvent;
import se.talrimex.one.analytics.AnalyticsWrapper;
import se.talrimex.one.gson.GCallsDetail;
import se.talrimex.one.gson.GCallsResponse;
import se.talrimex.one.gson.GConferencesResponse;
import se.talrimex.one.gson.GContact;
import se.talrimex.one.gson.GContactResponse;
import se.talrimex.one.gson.GOne;
import se.talrimex.one.model.ServiceItem;
import se.talrimex.one.net.Response;
import se.talrimex.one.service.PhonebookAPI;
import se.talrimex.one.utils.CallUtils;
import se.talrimex.one.utils.FontUtils;
import se.talrimex.one.utils.NumberLookup;
import se.talrimex.one.utils.One;
import se.talrimex.one.utils.Result;
import se.talrimex.one.utils.cache.CacheManager;
import se.talrimex.one.utils.cache.ConferenceTimeCacheObject;
import se.talrimex.one.utils.cache.LookupNameCacheObject;
import se.talrimex.one.utils.time.ISO8601DateParser;

/**
 * Owns the inflated layout and the three detail helpers; every public method here runs on the UI
 * thread, because the helpers touch views and post to Handlers created with the constructing
 * thread's looper.
 */
public class CallHandlingView extends LinearLayout {

    private Context mContext;
    /**
     * One entry per top-level child of the inflated layout, in child order; DisplayMode configs
     * are indexed the same way, and setDisplayMode also touches indices 8 and 9, so the layout has
     * to supply exactly ten children.
     */
    private View[] mPanels;
    private View mProgressBar;
    private View mLoadingText;
    private Button mSearchButton;
    private Button mDialerButton;
    private Button mCommuteButton;
    private Button mTransferButton;
    private Button mConferenceButton;
    private Button mCloseButton;
    private ConferenceDetailView mConferenceDetail;
    private CallsDetailView mCallsDetailOne;
    private CallsDetailView mCallsDetailTwo;
    private TextView callHistoryHeaderTextView;
    /**
     * Notified whenever a call slot renders an ALERTING call; it must be set before such a call
     * arrives, because setCall dereferences it without a null check.
     */
    private OnRequestUpdateListener mCallback;

    public CallHandlingView(Context context, ViewGroup.LayoutParams layoutParams) {
        super(context);
        this.mContext = context;
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(layoutParams);
        // Inflated without a parent, so the root's own XML layout params are not applied; the root
        // is attached below with addView, and this view's params come from the constructor
        // argument instead.
        LinearLayout layoutView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.call_handling_layout, null);

        int childCount = layoutView.getChildCount();
        mPanels = new View[childCount];
        for (int i = 0; i < childCount; i++) {
            mPanels[i] = layoutView.getChildAt(i);
        }

        mProgressBar = layoutView.findViewById(R.id.progressBar);
        mLoadingText = layoutView.findViewById(R.id.loadingTextContainer);
        mSearchButton = (Button) layoutView.findViewById(R.id.SearchButton);
        mDialerButton = (Button) layoutView.findViewById(R.id.DialerButton);
        mCommuteButton = (Button) layoutView.findViewById(R.id.CommuteButton);
        mTransferButton = (Button) layoutView.findViewById(R.id.TransferButton);
        mConferenceButton = (Button) layoutView.findViewById(R.id.ConferenceButton);
        mCloseButton = (Button) layoutView.findViewById(R.id.CloseButton);
        callHistoryHeaderTextView = (TextView) layoutView.findViewById(R.id.callHistoryHeaderTextView);
        callHistoryHeaderTextView.setTypeface(FontUtils.loadFont(
                FontUtils.Font.LIGHT, callHistoryHeaderTextView.getContext().getAssets()));

        // The helpers locate their panels by id rather than by mPanels index, so their position
        // among the ten panels is fixed only by the XML; item numbers 1 and 2 select which default
        // label each call slot shows when cleared.
        mConferenceDetail = new ConferenceDetailView(layoutView.findViewById(R.id.panel_0));
        mCallsDetailOne = new CallsDetailView(layoutView.findViewById(R.id.panel_1));
        mCallsDetailOne.setCallItem(1);
        mCallsDetailTwo = new CallsDetailView(layoutView.findViewById(R.id.panel_3));
        mCallsDetailTwo.setCallItem(2);

        addView(layoutView);

    }

    /**
     * Local copies of the View visibility constants, used by the DisplayMode tables and by the
     * inner helper classes.
     */
    private static int INVISIBLE = View.INVISIBLE;
    private static int GONE = View.GONE;
    private static int VISIBLE = View.VISIBLE;

    /**
     * Applies the mode's table first and then overrides panels 0, 8 and 9 based on the flag. For
     * example, TWO with ht_retrieved true ends with panels 0, 2, 4, 5, 6 and 7 visible, since 8
     * and 9 are forced GONE; TWO with the flag false leaves 2, 4, 5, 6, 7 and 8 visible.
     */
    public void setDisplayMode(DisplayMode displayMode, boolean ht_retrieved) {
        // First setup all panels
        for (int viewIndex = 0; viewIndex < mPanels.length; viewIndex++) {
            mPanels[viewIndex].setVisibility(displayMode.getConfig()[viewIndex]);
        }

        // INVISBILE is excluded so that a fully hidden screen is not partly reopened by the flag;
        // in that case only panel 9 is set GONE, which it already is in that table.
        if (ht_retrieved && displayMode != DisplayMode.INVISBILE) {
            // Show the first panel and hide the last two
            mPanels[0].setVisibility(VISIBLE);
            mPanels[8].setVisibility(GONE);
            mPanels[9].setVisibility(GONE);
        }
        else {
            // Hide the last panel
            mPanels[9].setVisibility(GONE);
        }


        // The loading indicator lives outside the panel tables and is switched here on its own, so
        // it appears only when both conditions hold and is hidden in every other mode.
        if (ht_retrieved && displayMode == DisplayMode.ZERO) {
            // No calls are present: show the loading indicator
            mProgressBar.setVisibility(VISIBLE);
            mLoadingText.setVisibility(VISIBLE);
        }
        else
        {   // Otherwise hide the loading indicator
            mProgressBar.setVisibility(GONE);
            mLoadingText.setVisibility(GONE);
        }
    }

    /**
     * Only changes the conference slot's buttons and background; clocks and call slots are
     * untouched.
     */
    public void updateDisplay(GConferencesResponse.State state) {
        mConferenceDetail.setConferenceState(state);
    }

    /**
     * A null response clears all three slots, the same as mode ZERO, so a caller can pass null to
     * wipe the display without choosing a mode.
     */
    public void updateDisplay(GCallsResponse response) {
        if (response == null) {
            mCallsDetailOne.reset();
            mCallsDetailTwo.reset();
            mConferenceDetail.reset();
            return;
        }
        // Slots that the mode doesn't use are reset, which returns them to IDLE; a later mode that
        // uses them again then starts a fresh timer and name lookup. The response must carry at
        // least as many calls as the mode reads: one for ONE and two for TWO, or get throws.
        switch (response.getDisplayMode()) {
            case INVISBILE:
                // no action
                break;
            case ZERO:
                mCallsDetailOne.reset();
                mCallsDetailTwo.reset();
                mConferenceDetail.reset();
                break;
            case ONE:
                mCallsDetailOne.setCall(response.getCalls().get(0), DisplayMode.ONE);
                mCallsDetailTwo.reset();
                mConferenceDetail.reset();
                break;
            case TWO:
                mCallsDetailOne.setCall(response.getCalls().get(0), DisplayMode.TWO);
                mCallsDetailTwo.setCall(response.getCalls().get(1), DisplayMode.TWO);
                mConferenceDetail.reset();
                break;
            case CONFERENCE:
                mConferenceDetail.setConference(response);
                mCallsDetailOne.reset();
                mCallsDetailTwo.reset();
                break;
            case CONFERENCE_PLUS_ONE:
                mConferenceDetail.setConference(response);
                mCallsDetailOne.reset();
                // In conference-plus-one mode the lone extra call is drawn in the second call
                // slot, and the first call slot stays empty.
                mCallsDetailTwo.setCall(response.getPlusOne(), DisplayMode.CONFERENCE_PLUS_ONE);
                break;
        }
    }

    /**
     * Timers are stopped unconditionally. A lookup is cancelled only while it is still running,
     * and its slot stays in PREPARING because a cancelled AsyncTask skips onPostExecute, which is
     * what lets onResume see PREPARING and start a new lookup.
     */
    public void onPause() {
        mCallsDetailOne.stopTiming();
        mCallsDetailTwo.stopTiming();
        mConferenceDetail.stopTiming();
        if (mCallsDetailOne.getState() == PREPARING_STATE) {
            mCallsDetailOne.stopPreparing();
        }
        if (mCallsDetailTwo.getState() == PREPARING_STATE) {
            mCallsDetailTwo.stopPreparing();
        }
    }

    /**
     * Restarts the clock for any slot holding a call and relaunches only lookups that were
     * interrupted by onPause; slots already in PREPARED keep the name they resolved.
     */
    public void onResume() {
        if (mCallsDetailOne.getState() != IDLE_STATE) {
            mCallsDetailOne.startTiming();
        }
        if (mCallsDetailTwo.getState() != IDLE_STATE) {
            mCallsDetailTwo.startTiming();
        }
        // A fresh task is needed here because an AsyncTask instance can run only once;
        // startPreparing builds a new one.
        if (mCallsDetailOne.getState() == PREPARING_STATE) {
            mCallsDetailOne.startPreparing();
        }
        if (mCallsDetailTwo.getState() == PREPARING_STATE) {
            mCallsDetailTwo.startPreparing();
        }
        if (mConferenceDetail.getState() != IDLE_STATE) {
            mConferenceDetail.startTiming();
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOnRequestUpdateListener(OnRequestUpdateListener callback) {
        this.mCallback = callback;
    }

    public void setSearchButtonOnClickListener(OnClickListener listener) {
        mSearchButton.setOnClickListener(listener);
    }

    public void setDialerButtonOnClickListener(OnClickListener listener) {
        mDialerButton.setOnClickListener(listener);
    }

    public void setCommuteButtonOnClickListener(OnClickListener listener) {
        mCommuteButton.setOnClickListener(listener);
    }

    public void setTransferButtonOnClickListener(OnClickListener listener) {
        mTransferButton.setOnClickListener(listener);
    }

    public void setConferenceButtonOnClickListener(OnClickListener listener) {
        mConferenceButton.setOnClickListener(listener);
    }

    public void setCloseButtonOnClickListener(OnClickListener listener) {
        mCloseButton.setOnClickListener(listener);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the panels keep their space in the layout; a later
     * setDisplayMode brings them back according to its table.
     */
    public void hideAllAndReset() {
        for (View view : mPanels) {
            view.setVisibility(View.INVISIBLE);
        }

        mCallsDetailOne.reset();
        mCallsDetailTwo.reset();
        mConferenceDetail.reset();
    }

    /**
     * Each constant holds one visibility per panel index, 0 to 9, applied in order by
     * setDisplayMode; ZERO, for example, shows only panels 7, 8 and 9.
     */
    public enum DisplayMode {
        INVISBILE(new int[]
                          { GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE }),
        ZERO(new int[]
                          { GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, VISIBLE, VISIBLE } ),
        ONE(new int[]
                          { GONE, GONE, VISIBLE, GONE, GONE, GONE, VISIBLE, VISIBLE, VISIBLE, VISIBLE } ),
        TWO(new int[]
                          { GONE, GONE, VISIBLE, GONE, VISIBLE, VISIBLE, VISIBLE, VISIBLE, VISIBLE, VISIBLE } ),
        CONFERENCE(new int[]
                          { GONE, VISIBLE, GONE, GONE, GONE, GONE, VISIBLE, VISIBLE, VISIBLE, VISIBLE} ),
        CONFERENCE_PLUS_ONE(new int[]
                          { GONE, VISIBLE, GONE, VISIBLE, VISIBLE, GONE, VISIBLE, VISIBLE, VISIBLE, VISIBLE} );

        /**
         * The array is shared and returned as is, so callers must not write to it or every later
         * setDisplayMode for that mode would change.
         */
        private final int[] config;

        private DisplayMode(int[] config) {
            this.config = config;
        }

        public int[] getConfig() {
            return config;
        }
    }

    /**
     * Slot lifecycle: IDLE has no call; INITIALIZED has a call with its timer started; PREPARING
     * has a name lookup task running; PREPARED has a settled name. The conference slot uses only
     * IDLE and INITIALIZED.
     */
    private static int IDLE_STATE = 0;
    private static int INITIALIZED_STATE = 1;
    private static int PREPARING_STATE = 2;
    private static int PREPARED_STATE = 3;

    /**
     * Shows the conference clock and reacts to hold or active state; inner class so it can use the
     * outer context and constants.
     */
    class ConferenceDetailView {

        private Handler mHandler = new Handler();
        /**
         * Self-rescheduling tick: each run redraws the elapsed time and posts itself again one
         * second later, until stopTiming clears the Handler.
         */
        private Runnable mUpdateTimeRunnable = new Runnable() {
            @Override
            public void run() {
                // Elapsed whole seconds are split into hours, minutes and seconds. For example,
                // 3725 s gives mins 62 and hours 1, then secs 5 and mins 2, displayed as
                // "1:02:05"; 125 s has no hours and shows as "02:05".
                int secs = (int) ((System.currentTimeMillis() - mStartTime) / 1000);
                int mins = secs / 60;
                int hours = mins / 60;
                secs = secs % 60;
                mins = mins % 60;
                mTimeTextView.setText(hours > 0
                        ? String.format("%d:%02d:%02d", hours, mins, secs)
                        : String.format("%02d:%02d", mins, secs));
                mHandler.postDelayed(this, 1000);
            }
        };

        private View mLayoutBackgroundView;
        private TextView mTimeTextView;
        private TextView mHoldTextView;
        private Button mEndConferenceButton;
        private ImageView mViewConferenceImage;
        private Button mHoldConferenceButton;
        private Button mResumeConferenceButton;
        /**
         * Epoch milliseconds that the tick subtracts from the current time; set once per
         * conference in setConference.
         */
        private long mStartTime;
        private int mState = IDLE_STATE;
        private Drawable mBackgroundActive;
        private Drawable mBackgroundInactive;

        public ConferenceDetailView(View layoutBackgroundView) {
            this.mLayoutBackgroundView = layoutBackgroundView;
            mTimeTextView = (TextView) layoutBackgroundView.findViewById(R.id.ConferenceDetailTimeTextView);
            mEndConferenceButton = (Button) layoutBackgroundView.findViewById(R.id.ConferenceDetailEndButton);
            mHoldConferenceButton = (Button) layoutBackgroundView.findViewById(R.id.ConferenceDetailHoldButton);
            mResumeConferenceButton = (Button) layoutBackgroundView.findViewById(R.id.ConferenceDetailResumeButton);
            mViewConferenceImage = (ImageView) layoutBackgroundView.findViewById(R.id.ConferenceDetailViewConferenceImageView);
            mHoldTextView = (TextView) layoutBackgroundView.findViewById(R.id.ConferenceDetailHoldTextView);
            // Both backgrounds are loaded once here and swapped by setConferenceState as the state
            // changes.
            mBackgroundActive = mContext.getResources().getDrawable(R.drawable.background_active_true);
            mBackgroundInactive = mContext.getResources().getDrawable(R.drawable.background_active_false);

            mEndConferenceButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CallUtils.endConference(mContext);
                }
            });
            mHoldConferenceButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Holding the conference sends the same PARK action that the call slots use
                    // for both hold and resume.
                    CallUtils.execute(mContext, CallUtils.CallAction.PARK);
                }
            });
            mViewConferenceImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, Conference.class);
                    mContext.startActivity(intent);
                }
            });
        }

        int getState() {
            return mState;
        }

        /**
         * Only stops the tick; the time text stays on screen until the next setConference starts a
         * new tick.
         */
        void reset() {
            mState = IDLE_STATE;
            stopTiming();
        }

        /**
         * A zero delay makes the first redraw happen on the next loop pass instead of one second
         * later.
         */
        void startTiming() {
            mHandler.postDelayed(mUpdateTimeRunnable, 0);
        }

        /**
         * Passing null removes every pending callback and message on this slot's own Handler,
         * which only ever holds the time tick.
         */
        void stopTiming() {
            mHandler.removeCallbacksAndMessages(null);
        }

        /**
         * A null state means there is no conference, so the end and open controls are hidden and
         * nothing else is changed. For both ACTIVE and HELD the hold and resume buttons stay
         * hidden, and only the hold label and background differ; other states leave the views as
         * they were.
         */
        void setConferenceState(GConferencesResponse.State state) {
            mEndConferenceButton.setVisibility(state == null ? INVISIBLE : VISIBLE);
            mViewConferenceImage.setVisibility(state == null ? INVISIBLE : VISIBLE);

            if (state == null) return;
            switch (state) {
                case ACTIVE: {
                    mHoldTextView.setVisibility(INVISIBLE);
                    mHoldConferenceButton.setVisibility(INVISIBLE);
                    mResumeConferenceButton.setVisibility(INVISIBLE);
                    mLayoutBackgroundView.setBackgroundDrawable(mBackgroundActive);
                }
                break;
                case HELD: {
                    mHoldTextView.setVisibility(VISIBLE);
                    mHoldConferenceButton.setVisibility(INVISIBLE);
                    mResumeConferenceButton.setVisibility(INVISIBLE);
                    mLayoutBackgroundView.setBackgroundDrawable(mBackgroundInactive);
                }
                break;
            }
        }

        /**
         * Runs only once per conference: while the slot is INITIALIZED, repeated updates are
         * ignored so the clock keeps counting from the same start.
         */
        void setConference(GCallsResponse response) {
            if (mState == IDLE_STATE) {
                // A cached conference start time, when present, takes priority over the one in the
                // response.
                if (CacheManager.getCache("ConferenceTimeCacheObject")!=null) {
                    mStartTime = ((ConferenceTimeCacheObject) CacheManager.getCache("ConferenceTimeCacheObject")).getTime();
                } else {
                    mStartTime = response.getConferenceTime();
                }
                startTiming();

                mState = INITIALIZED_STATE;
            }
        }
    }

    /**
     * One call slot that shows a call's name, number, elapsed time and state; the name is resolved
     * asynchronously by PrepareAsyncTask.
     */
    class CallsDetailView {

        /**
         * Resolves a caller number to a contact Result on a background thread and writes it to the
         * slot on the UI thread; the single parameter is the number to look up.
         */
        class PrepareAsyncTask extends AsyncTask<String, Void, Result> {
            @Override
            protected Result doInBackground(String... params) {
                Result result = null;
                String msisdn = params[0];

                // An entry that NumberLookup.isValid rejects falls through to a fresh search,
                // whose result replaces it in the cache.
                if (CacheManager.getCache(msisdn) != null) {
                    LookupNameCacheObject lookupNameCacheObject = (LookupNameCacheObject) CacheManager.getCache(msisdn);
                    if (NumberLookup.isValid(mContext,lookupNameCacheObject)) {
                        result = lookupNameCacheObject.getResult();

                        return result;
                    }
                }

                GOne one = One.createFromStorage(mContext);

                // Without phonebook and diversions services only the local contacts are searched
                boolean k = (one == null
                        || !one.isServiceEnabled(ServiceItem.PHONEBOOK)
                        || !one.isServiceEnabled(ServiceItem.DIVERSIONS));
                // The local-only path is taken when the stored account data is missing or either
                // of the two services is disabled.
                if (k) {
                    Result localResult = searchLocal(msisdn);
                    if (localResult != null) {
                        result = localResult;
                        CacheManager.putCache(new LookupNameCacheObject(msisdn, result));
                    }
                } else {
                    // Both searches run one after the other on this worker thread; the company
                    // search makes a network call.
                    Result localResult = searchLocal(msisdn);
                    Result companyResult = searchCompany(msisdn);

                    if(localResult != null && companyResult == null) {
                        result = localResult;
                        CacheManager.putCache(new LookupNameCacheObject(msisdn, result));
                    }

                    if( localResult == null && companyResult != null ) {
                        result = companyResult;
                        CacheManager.putCache(new LookupNameCacheObject(msisdn, result));
                    }

                    // When both sides match, local wins only if its rank is strictly higher; on
                    // equal rank the company result is chosen.
                    if( localResult != null && companyResult != null ) {
                        MatchType localResultMatchType = localResult.getMatchType();
                        MatchType companyResultMatchType = companyResult.getMatchType();
                        if (NumberLookup.rank(localResultMatchType) > NumberLookup.rank(companyResultMatchType)) {
                            result = localResult;
                            CacheManager.putCache(new LookupNameCacheObject(msisdn, result));
                        } else {
                            result = companyResult;
                            CacheManager.putCache(new LookupNameCacheObject(msisdn, result));
                        }
                    }
                }

                return result;
            }

            /**
             * Any local hit is reported as EXACT_MATCH with origin LOCAL, so in doInBackground the
             * company match is ranked against an exact match.
             */
            private Result searchLocal(String msisdn) {
                NumberLookup.NLItem item = NumberLookup.lookup(mContext, msisdn);
                Result result = null;

                if (item instanceof NumberLookup.Found) {
                    NumberLookup.Found local = (NumberLookup.Found)item;
                    result = new Result(local.getDisplayName(), msisdn, local.getId(), Result.Origin.LOCAL, MatchType.EXACT_MATCH, null);
                }

                return result;
            }

            /**
             * Queries the company phonebook with the number in national form and then picks the
             * returned contact whose numbers best match the caller. It returns null on a parse
             * failure, no response, no contacts, or a best match weaker than a short NSN match.
             */
            private Result searchCompany(String msisdn) {
                Result result = null;
                String query = msisdn;

                PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                try {
                    // The number is treated as international digits without a leading plus, so a
                    // plus is added and no default region is given.
                    PhoneNumber phoneNumber = phoneNumberUtil.parse("+"+msisdn, null);
                    query = phoneNumberUtil.format(phoneNumber, PhoneNumberFormat.NATIONAL);
                    // Hyphens and spaces are removed from the national format before it is sent as
                    // the search query.
                    query = query.replaceAll("-", "");
                    query = query.replace(" ", "");
                } catch (NumberParseException e) {}

                // Credentials, the account number and the query are passed to PhonebookAPI as
                // Intent extras under these keys.
                OneApplication app = (OneApplication) mContext.getApplicationContext();
                Intent params = new Intent();
                params.putExtra("INTENT_EXTRA_PASSWORD", app.getPassword());
                params.putExtra("INTENT_EXTRA_USERNAME", app.getUsername());
                params.putExtra("INTENT_EXTRA_ACCOUNT", app.getMSISDN());
                params.putExtra("INTENT_EXTRA_QUERY", query);
                Response rawresponse = PhonebookAPI.loadContacts(params);
                GContactResponse response = null;
                // A missing response or a JSON body that Gson can't parse leaves response null, so
                // the search yields no result.
                if (rawresponse != null) {
                    Gson json = new Gson();
                    try {
                        response = json.fromJson(rawresponse.getMessage(), GContactResponse.class);
                    } catch (Exception e) {
                    }
                }

                if (response != null && response.contacts != null && !response.contacts.isEmpty()) {
                    GContact bestMatch = null;
                    MatchType bestMatchType = MatchType.NOT_A_NUMBER;

                    // Each contact is scored by its best-matching number, and a later contact
                    // replaces the current best only with a strictly higher rank, so on a tie the
                    // earliest contact in the list wins.
                    for( GContact contact : response.contacts ) {
                        MatchType thisMatchType = MatchType.NOT_A_NUMBER;

                        for( String number : contact.getNumbers() ) {
                            // Compares the raw caller number against each stored contact number as
                            // given, not the national query built above.
                            MatchType tempMatchType = phoneNumberUtil.isNumberMatch(msisdn, number);
                            Log.d("Telenor One", "comparing ["+msisdn+"] and ["+number+"] -> " + tempMatchType);
                            if( NumberLookup.rank(tempMatchType) > NumberLookup.rank(thisMatchType) ) {
                                thisMatchType = tempMatchType;
                            }
                        }

                        if( NumberLookup.rank(thisMatchType) > NumberLookup.rank(bestMatchType)) {
                            bestMatch = contact;
                            bestMatchType = thisMatchType;
                        }
                    }


                    // Only these three match types are accepted, so a best match that is NO_MATCH
                    // or NOT_A_NUMBER gives no company result.
                    if( bestMatchType == MatchType.SHORT_NSN_MATCH
                            || bestMatchType == MatchType.NSN_MATCH
                            || bestMatchType == MatchType.EXACT_MATCH ) {
                        result = new Result(bestMatch.getName(), msisdn, Integer.toString(bestMatch.getId()), Result.Origin.COMPANY, bestMatchType, bestMatch);
                    }
                }

                return result;
            }

            /**
             * Runs on the UI thread only when the task was not cancelled. A found name also
             * enables the contact button; otherwise the unknown-caller label is shown.
             */
            @Override
            protected void onPostExecute(final Result result) {
                final Gson json = new Gson();

                if (result != null) {
                    mNameTextView.setText(result.getName());
                    mViewContactImageView.setVisibility(VISIBLE);
                    mViewContactImageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both origins open the same contact screen with the id, and a company
                            // result also carries the whole contact as JSON, since it is not in
                            // the local contacts.
                            if(result.getOrigin() == Result.Origin.LOCAL) {
                                Intent intent = new Intent(mContext, Contact.class);
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.putExtra(Intent.EXTRA_UID, result.getId());
                                mContext.startActivity(intent);
                            }

                            if(result.getOrigin() == Result.Origin.COMPANY ) {
                                Intent intent = new Intent(mContext, Contact.class);
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.putExtra(Intent.EXTRA_UID, result.getId());
                                intent.putExtra("INTENT_EXTRA_CONTACT", json.toJson(result.getContact()));
                                mContext.startActivity(intent);
                            }
                        }
                    });
                } else {
                    mNameTextView.setText(mContext.getResources().getString(R.string.call_detail_item_unknown_label));
                }
                // The slot becomes PREPARED whether or not a name was found, so onResume will not
                // start another lookup for this call.
                mState = PREPARED_STATE;
            }
        }

        private Handler mHandler = new Handler();
        /**
         * Same once-a-second elapsed-time tick as the conference slot, here counting from the
         * call's start time.
         */
        private Runnable mUpdateTimeRunnable = new Runnable() {
            @Override
            public void run() {
                int secs = (int) ((System.currentTimeMillis() - mStartTime) / 1000);
                int mins = secs / 60;
                int hours = mins / 60;
                secs = secs % 60;
                mins = mins % 60;
                mTimeTextView.setText(hours > 0
                        ? String.format("%d:%02d:%02d", hours, mins, secs)
                        : String.format("%02d:%02d", mins, secs));
                mHandler.postDelayed(this, 1000);
            }
        };

        private View mLayoutBackgroundView;
        private TextView mNameTextView;
        private TextView mNumberTextView;
        private TextView mTimeTextView;
        private TextView mHoldTextView;
        private TextView mAlertingTextView;
        private Button mEndButton;
        private Button mHoldButton;
        private Button mResumeButton;
        private Button mConferenceButton;
        private ImageView mViewContactImageView;
        /**
         * The most recent lookup task; a new instance is created on each startPreparing.
         */
        private PrepareAsyncTask mPrepareTask;

        private int mState = IDLE_STATE;
        private String mMsisdn;
        /**
         * Server id of the shown call; setCall compares it to detect that the slot now holds a
         * different call, and the end and conference buttons send it.
         */
        private String mId;
        private long mStartTime;
        private Drawable mBackgroundActiveDrawable;
        private Drawable mBackgroundInactiveDrawable;

        /**
         * 1 or 2, set by the outer view; picks which default label clearDisplay writes.
         */
        private int mCallDetailItem;

        CallsDetailView(View layoutBackgroundView) {
            this.mLayoutBackgroundView = layoutBackgroundView;
            mNameTextView = (TextView) layoutBackgroundView.findViewById(R.id.CallDetailNameTextView);
            mNumberTextView = (TextView) layoutBackgroundView.findViewById(R.id.CallDetailNumberTextView);
            mTimeTextView = (TextView) layoutBackgroundView.findViewById(R.id.CallDetailTimeTextView);
            mHoldTextView = (TextView) layoutBackgroundView.findViewById(R.id.CallDetailHoldTextView);
            mAlertingTextView = (TextView) layoutBackgroundView.findViewById(R.id.CallDetailAlertingTextView);
            mHoldButton = (Button) layoutBackgroundView.findViewById(R.id.CallDetailHoldButton);
            mEndButton = (Button) layoutBackgroundView.findViewById(R.id.CallDetailEndButton);
            mResumeButton = (Button) layoutBackgroundView.findViewById(R.id.CallDetailResumeButton);
            mConferenceButton = (Button) layoutBackgroundView.findViewById(R.id.CallDetailConferenceButton);
            mViewContactImageView = (ImageView) layoutBackgroundView.findViewById(R.id.CallDetailViewContactImageView);
            mBackgroundActiveDrawable = mContext.getResources().getDrawable(R.drawable.background_active_true);
            mBackgroundInactiveDrawable = mContext.getResources().getDrawable(R.drawable.background_active_false);

            // Hold and resume both send the PARK action and differ only in the analytics event
            // they record.
            mHoldButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsWrapper.trackEvent(mContext, AnalyticsEvent.CALLHANDLING_HOLD_CALL, null);
                    CallUtils.execute(mContext, CallUtils.CallAction.PARK);
                }
            });
            // Reads mId when the button is clicked, so it always acts on the call currently held
            // by the slot.
            mEndButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CallUtils.endCall(mContext, mId);
                }
            });
            mResumeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsWrapper.trackEvent(mContext, AnalyticsEvent.CALLHANDLING_ACTIVATE_CALL, null);
                    CallUtils.execute(mContext, CallUtils.CallAction.PARK);
                }
            });
            mConferenceButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CallUtils.addCallConference(mContext, mId);
                }
            });
        }

        void setCallItem(int callDetailItem) {
            mCallDetailItem = callDetailItem;
        }

        int getState() {
            return mState;
        }

        /**
         * stopPreparing runs before the state becomes IDLE because it cancels the task only while
         * the state is still PREPARING.
         */
        void reset() {
            stopTiming();
            stopPreparing();
            mState = IDLE_STATE;
            clearDisplay();
        }

        /**
         * Clears the number, time and contact button but keeps the background and state labels; an
         * item number other than 1 or 2 leaves the name text as it was.
         */
        void clearDisplay() {
            if (mCallDetailItem == 1) {
                mNameTextView.setText(mContext.getResources().getString(R.string.call_detail_item_call_one));
            }
            if (mCallDetailItem == 2) {
                mNameTextView.setText(mContext.getResources().getString(R.string.call_detail_item_call_two));
            }
            mNumberTextView.setText("");
            mTimeTextView.setText("");
            mViewContactImageView.setVisibility(INVISIBLE);
        }

        /**
         * An IDLE slot adopts the call, starting its clock and its name lookup; a busy slot
         * ignores the call unless its id differs, in which case it resets and adopts the new one.
         * The state styling and number display below are then applied on every call.
         */
        @SuppressLint("NewApi")
        void setCall(GCallsDetail call, DisplayMode mode) {
            if (mState == IDLE_STATE) {
                mId = call.getId();
                mMsisdn = call.getMsisdn();
                try {
                    // The ISO 8601 start time becomes epoch milliseconds for the tick.
                    mStartTime = ISO8601DateParser.parse(call.getStartTime()).getTime();
                    // A start time in the future is clamped to now, so the clock starts at 00:00
                    // instead of counting a negative elapsed time.
                    if((System.currentTimeMillis() - mStartTime)<0){
                        mStartTime = System.currentTimeMillis();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                startTiming();

                // A null number means a withheld caller: no lookup runs, the private label is
                // shown and the slot goes directly to PREPARED.
                if (mMsisdn != null) {
                    mState = INITIALIZED_STATE;

                    startPreparing();
                }else{
                    mNameTextView.setText(mContext.getResources().getString(R.string.call_detail_item_private_label));
                    mState = PREPARED_STATE;
                }
            } else if (mState != IDLE_STATE) {
                // The recursive call runs on a now-IDLE slot, so it takes the first branch;
                // afterwards this outer call continues and applies the styling and number display
                // again for the same call.
                if (!mId.equals(call.getId())) {
                    reset();
                    setCall(call, mode);
                }
            }

            // setAlpha exists only from API 11, so older devices skip the dimming; HELD calls are
            // drawn at 60% opacity and ACTIVE or ALERTING calls at full opacity.
            if (Build.VERSION.SDK_INT >= 11) {
                switch (call.getState()) {
                    case ACTIVE:
                        mNameTextView.setAlpha(1f);
                        mNumberTextView.setAlpha(1f);
                        mTimeTextView.setAlpha(1f);
                    break;
                    case ALERTING:
                        mNameTextView.setAlpha(1f);
                        mNumberTextView.setAlpha(1f);
                        mTimeTextView.setAlpha(1f);
                    break;
                    case HELD:
                        mNameTextView.setAlpha(0.6f);
                        mNumberTextView.setAlpha(0.6f);
                        mTimeTextView.setAlpha(0.6f);
                    break;
                }
            }

          // The three modes that use a call slot are styled the same way: active gets the active
          // background, while alerting and held get the inactive one with their own label. Hold,
          // resume and conference buttons are hidden in every case, and other modes change nothing
          // here.
          switch (mode) {
                case ONE:
                    switch (call.getState()) {
                        case ACTIVE:
                            mLayoutBackgroundView.setBackgroundDrawable(mBackgroundActiveDrawable);
                            mHoldButton.setVisibility(INVISIBLE);
                            mResumeButton.setVisibility(INVISIBLE);
                            mHoldTextView.setVisibility(INVISIBLE);
                            mAlertingTextView.setVisibility(INVISIBLE);
                            mConferenceButton.setVisibility(INVISIBLE);
                            break;
                        case ALERTING:
                            mLayoutBackgroundView.setBackgroundDrawable(mBackgroundInactiveDrawable);
                            mHoldButton.setVisibility(INVISIBLE);
                            mResumeButton.setVisibility(INVISIBLE);
                            mHoldTextView.setVisibility(INVISIBLE);
                            mAlertingTextView.setVisibility(VISIBLE);
                            mConferenceButton.setVisibility(INVISIBLE);
                            // While a call is alerting, every setCall for it asks the listener for
                            // a fresh update.
                            mCallback.onRequestUpdate();
                            break;
                        case HELD:
                            mLayoutBackgroundView.setBackgroundDrawable(mBackgroundInactiveDrawable);
                            mHoldButton.setVisibility(INVISIBLE);
                            mResumeButton.setVisibility(INVISIBLE);
                            mHoldTextView.setVisibility(VISIBLE);
                            mAlertingTextView.setVisibility(INVISIBLE);
                            mConferenceButton.setVisibility(INVISIBLE);
                            break;
                    }
                    break;
                case TWO:
                    switch (call.getState()) {
                        case ACTIVE:
                            mLayoutBackgroundView.setBackgroundDrawable(mBackgroundActiveDrawable);
                            mHoldButton.setVisibility(INVISIBLE);
                            mResumeButton.setVisibility(INVISIBLE);
                            mHoldTextView.setVisibility(INVISIBLE);
                            mAlertingTextView.setVisibility(INVISIBLE);
                            mConferenceButton.setVisibility(INVISIBLE);
                            break;
                        case ALERTING:
                            mLayoutBackgroundView.setBackgroundDrawable(mBackgroundInactiveDrawable);
                            mHoldButton.setVisibility(INVISIBLE);
                            mResumeButton.setVisibility(INVISIBLE);
                            mHoldTextView.setVisibility(INVISIBLE);
                            mAlertingTextView.setVisibility(VISIBLE);
                            mCallback.onRequestUpdate();
                            mConferenceButton.setVisibility(INVISIBLE);
                            break;
                        case HELD:
                            mLayoutBackgroundView.setBackgroundDrawable(mBackgroundInactiveDrawable);
                            mHoldButton.setVisibility(INVISIBLE);
                            mResumeButton.setVisibility(INVISIBLE);
                            mHoldTextView.setVisibility(VISIBLE);
                            mAlertingTextView.setVisibility(INVISIBLE);
                            mConferenceButton.setVisibility(INVISIBLE);
                            break;
                    }
                    break;
                case CONFERENCE_PLUS_ONE:
                    switch (call.getState()) {
                        case ACTIVE:
                            mLayoutBackgroundView.setBackgroundDrawable(mBackgroundActiveDrawable);
                            mHoldButton.setVisibility(INVISIBLE);
                            mResumeButton.setVisibility(INVISIBLE);
                            mHoldTextView.setVisibility(INVISIBLE);
                            mAlertingTextView.setVisibility(INVISIBLE);
                            mConferenceButton.setVisibility(INVISIBLE);
                            break;
                        case ALERTING:
                            mLayoutBackgroundView.setBackgroundDrawable(mBackgroundInactiveDrawable);
                            mHoldButton.setVisibility(INVISIBLE);
                            mResumeButton.setVisibility(INVISIBLE);
                            mHoldTextView.setVisibility(INVISIBLE);
                            mAlertingTextView.setVisibility(VISIBLE);
                            mConferenceButton.setVisibility(INVISIBLE);
                            mCallback.onRequestUpdate();
                            break;
                        case HELD:
                            mLayoutBackgroundView.setBackgroundDrawable(mBackgroundInactiveDrawable);
                            mHoldButton.setVisibility(INVISIBLE);
                            mResumeButton.setVisibility(INVISIBLE);
                            mHoldTextView.setVisibility(VISIBLE);
                            mAlertingTextView.setVisibility(INVISIBLE);
                            mConferenceButton.setVisibility(INVISIBLE);
                            break;
                    }
                    break;

            }

            // The number text is rewritten on every call, even when the call itself is unchanged.
            show(call);
        }

        /**
         * A new task is created every time because an AsyncTask can be executed only once; the
         * state is set before execute so that onPause can see the lookup is in progress.
         */
        void startPreparing() {
            mState = PREPARING_STATE;
            mPrepareTask = new PrepareAsyncTask();
            mPrepareTask.execute(mMsisdn);
        }

        /**
         * Interrupts the running lookup. The state is left unchanged here: reset sets it
         * afterwards, and onPause relies on PREPARING staying in place.
         */
        void stopPreparing() {
            if (mState == PREPARING_STATE) {
                mPrepareTask.cancel(true);
            }
        }

        /**
         * Starting the tick twice without stopTiming would post a second self-rescheduling chain,
         * so callers stop it first.
         */
        void startTiming() {
            mHandler.postDelayed(mUpdateTimeRunnable, 0);
        }

        void stopTiming() {
            mHandler.removeCallbacksAndMessages(null);
        }

        /**
         * A null number is shown as empty text, matching the private-caller label set in setCall.
         */
        void show(GCallsDetail call) {
            mNumberTextView.setText(call.getMsisdn());
        }

    }

    /**
     * Called by a call slot whenever it renders an alerting call, so the host can fetch call state
     * again.
     */
    public interface OnRequestUpdateListener {
        void onRequestUpdate();
    }
}
