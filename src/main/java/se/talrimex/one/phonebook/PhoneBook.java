/*
 * Shows a three-page contact browser (favourites, company directory and device contacts) behind
 * one search field, and returns a chosen number when started with ACTION_PICK. Favourites and
 * company contacts are requested through OneService, and the answers come back into
 * handleResponse, which fills the ContactsAdapter instances held by the inner
 * PhoneListPagerAdapter. Device contacts are read as a cursor from LocalContacts. The favourites
 * response and the first page of company contacts are cached in Preferences so the lists show
 * stored data before the network answers, and the selected tab is saved on pause and restored on
 * the next start. Every edit of the search field goes through onTextChanged to a search on the
 * visible page, where company searches are delayed by a Handler and fetched page by page until
 * enough matches arrive. Tapping a contact either opens the Contact screen or offers its numbers
 * for dialing, picking or, during an active call, a blind transfer.
 */
package se.talrimex.one.phonebook;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.talrimex.one.ActivityBase;
import se.talrimex.one.Contact;
import se.talrimex.one.R;
import se.talrimex.one.analytics.AnalyticsEvent;
import se.talrimex.one.analytics.AnalyticsWrapper;
import se.talrimex.one.db.contacts.LocalContacts;
import se.talrimex.one.gson.GCallsDetail;
import se.talrimex.one.gson.GCallsResponse;
import se.talrimex.one.gson.GContact;
import se.talrimex.one.gson.GContactResponse;
import se.talrimex.one.gson.GOne;
import se.talrimex.one.manual.ManualDetailActivity;
import se.talrimex.one.manual.ManualEntry;
import se.talrimex.one.model.ServiceItem;
import se.talrimex.one.net.Response;
import se.talrimex.one.net.json.ErrorResponse;
import se.talrimex.one.phonebook.search.ValidatorImpl;
import se.talrimex.one.service.OneService;
import se.talrimex.one.utils.CallUtils;
import se.talrimex.one.utils.FontUtils;
import se.talrimex.one.utils.LocalContactsFavoriteHelper;
import se.talrimex.one.utils.One;
import se.talrimex.one.utils.OutgoingRequestCounter;
import se.talrimex.one.utils.Preferences;
import se.talrimex.one.views.NonSwipeableViewPager;

/**
 * Registers itself as the search field's TextWatcher, so every edit runs onTextChanged against
 * whichever page is current.
 */
public class PhoneBook extends ActivityBase implements TextWatcher {
    /**
     * Boolean intent extra: when true, onResume forces the soft keyboard open and the home button
     * toggles it before finishing.
     */
    public static final String SHOW_KEYBOARD = "SHOW_KEYBOARD";

    /**
     * Preferences key holding the last company search string actually sent to the server.
     */
    private static final String PHONEBOOK_SEARCH_QUERY = "PhonebookSearchQuery";

    /**
     * Preferences key caching the raw JSON of the last favourites response, read back in
     * configurePager on the next start.
     */
    private static final String FAVOURITE_RESPONSE = "PhonebookFavourites";

    /**
     * Preferences key caching the raw JSON of the first page of all company contacts; later pages
     * are never written here.
     */
    private static final String CONTACT_RESPONSE = "PhonebookContacts";

    /**
     * Preferences key for the pager index written in onPause and read in configurePager.
     */
    private static final String PHONEBOOK_SELECTED_TAB = "PHONEBOOK_SELECTED_TAB";

    private EditText mSearchField;
    private NonSwipeableViewPager mPager;
    private PhoneListPagerAdapter mPagerAdapter;
    private RadioGroup mTabs;
    /**
     * String resource ids for the progress dialog with id 0; callers set both before showDialog(0)
     * and onPrepareDialog applies them.
     */
    private int mProgressTitle;
    private int mProgressMessage;

    /**
     * Server favourites plus the injected device favourites, sorted by name; null until a cached
     * or fresh response has been parsed, which viewContact checks before testing membership.
     */
    private ArrayList<GContact> mFavContacts;

    /**
     * Request codes: PICK_NUMBER ends the pick flow with a number, VIEW_CONTACT may reload
     * favourites or start a call action, and PICK_NUMBER_SELF goes straight to the call action
     * dialog.
     */
    private static final int PICK_NUMBER = 1001;
    private static final int VIEW_CONTACT = 1002;
    private static final int PICK_NUMBER_SELF = 1337;

    /**
     * Runs delayed company searches on the UI thread; mCurrentRunnable is the single pending
     * search, so a newer keystroke can cancel it before it fires.
     */
    private final Handler mHandler = new Handler();
    private Runnable mCurrentRunnable = null;
    /**
     * Remembers the call action chosen while the list of calls is fetched; handleResponse
     * transfers only when it is BLIND_TRANSFER, using mCallHandlingActionExtra as the target
     * number.
     */
    private CallUtils.CallHandlingAction mCallHandlingAction = CallUtils.CallHandlingAction.NONE;
    private String mCallHandlingActionExtra;
    /**
     * Counts outstanding requests per action name; each inc before startService is matched by a
     * dec in handleResponse, onError or onIoError, so the loading indicator hides when all have
     * answered.
     */
    private OutgoingRequestCounter mRequestCounter = new OutgoingRequestCounter();

    /**
     * Company tabs are offered only when stored account data exists and both the PHONEBOOK and
     * DIVERSIONS services are enabled.
     */
    private boolean companyPhonebookAvailable() {
        GOne one = One.createFromStorage(this);
        return one != null && one.isServiceEnabled(ServiceItem.PHONEBOOK)
                && one.isServiceEnabled(ServiceItem.DIVERSIONS);
    }



    /**
     * True when started with ACTION_PICK; taps then end in finishWithNumber instead of dialing,
     * and some cached lists are not refreshed automatically.
     */
    private boolean mIsPickAction = false;
    private View mClearSearchFieldButton;
    /**
     * Last string passed to searchContacts, compared on page switch so an identical company search
     * is not repeated.
     */
    private String mPreviousSearchString = "";
    private ProgressBar mCallHandlingProgressBar;
    /**
     * Set once the company page has been loaded or scheduled, so later visits to that page run
     * search logic instead of the initial load.
     */
    private boolean companyContactsInitialized;

    /**
     * mTabs must be assigned before configurePager, which hides the tab row when the company
     * phonebook is unavailable and checks the restored tab otherwise.
     */
    private void setupUI() {
        mCallHandlingProgressBar = (ProgressBar) findViewById(R.id.CallHandlingProgressBar);
        mSearchField = (EditText) findViewById(R.id.SearchField);
        mSearchField.setTypeface(FontUtils.loadFont(FontUtils.Font.LIGHT, getAssets()));

        mTabs = (RadioGroup) findViewById(R.id.Tabs);
        configureTabs();

        mPager = (NonSwipeableViewPager) findViewById(R.id.Pager);
        configurePager();
    }
    /**
     * Source of device-side favourite contacts merged into every favourites list shown.
     */
    private LocalContactsFavoriteHelper localContactsFavoriteHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phonebook);

        setupActionBar(R.drawable.ic_actionbar_arrow, R.string.v2_actionbar_title_phonebook);

        // Created before setupUI because configurePager already calls injectLocalFavorites when a
        // cached favourites response exists.
        localContactsFavoriteHelper = new LocalContactsFavoriteHelper(this);

        if (Intent.ACTION_PICK.equals(getIntent().getAction())) {
            mIsPickAction = true;
        }

        setupUI();

        // Reports cancellation unless a later step sets another result before finishing.
        setResult(RESULT_CANCELED);
        // Every edit, including the clear button's setText(""), now reaches onTextChanged.
        mSearchField.addTextChangedListener(this);

        mClearSearchFieldButton = findViewById(R.id.ClearSearchButton);
        mClearSearchFieldButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only a non-empty field is cleared, so an unchanged empty string does not run
                // another search.
                if (!mSearchField.getText().toString().equals("")) {
                    mSearchField.setText("");
                }
            }
        });

        // Subscribes to answers for these action names; they arrive in handleResponse, onError or
        // onIoError under the same strings used with mRequestCounter.
        registerForApiActions("ACTION_GET_CONTACT_FAVOURITES",
                "ACTION_GET_CONTACTS",
                "ACTION_SEARCH_CONTACTS",
                "ACTION_GET_CALLS",
                "ACTION_BLIND_TRANSFER");

        AnalyticsWrapper.trackEvent(this, AnalyticsEvent.PHONEBOOK_VIEW, null);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 0) {
            ProgressDialog progressDialog = (ProgressDialog) dialog;
            progressDialog.setTitle(mProgressTitle);
            progressDialog.setMessage(getString(mProgressMessage));
        }
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.phonebook, menu);

        // refreshItem and refreshImageView are inherited; an action view consumes its own clicks,
        // so it needs this listener instead of onOptionsItemSelected.
        refreshItem = menu.findItem(R.id.menu_refresh);
        refreshItem.setActionView(refreshImageView);

        refreshItem.getActionView().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                menuRefresh();
            }
        });

        return true;
    }

    /**
     * Reloads only the visible page: favourites are cleared and re-fetched, the company page
     * re-fetches the full list when the field is blank or re-runs the search otherwise, and device
     * contacts are re-queried.
     */
    private void menuRefresh() {
        String searchString = mSearchField.getText().toString();

        switch (mPager.getCurrentItem()) {
            case PhoneListPagerAdapter.INDEX_FAVOURITES:
                mPagerAdapter.mFavoriteContactsAdapter.clear();
                // Empty text is blanked while loading; the favourites answer in handleResponse
                // calls searchFavorites, which sets the proper text.
                updateEmptyView("");
                loadFavourites(); // will do search logic

                break;
            case PhoneListPagerAdapter.INDEX_COMPANY:
                if (searchString.trim().length() == 0) {
                    updateEmptyView("");
                    mPagerAdapter.mCompanyAllAdapter.clear();
                    loadContacts();
                } else {
                    mPagerAdapter.mCompanySearchAdapter.clear();
                    // searchCompany sends nothing at once; the request goes out after its
                    // one-second delay.
                    searchCompany(searchString);
                }
                break;
            case PhoneListPagerAdapter.INDEX_LOCAL:
                searchLocal(searchString);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // If the keyboard was forced open on entry it is toggled before finishing;
                // otherwise it is toggled only when the input method reports being active.
                boolean showKeyboard = getIntent().getBooleanExtra(SHOW_KEYBOARD, false);

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (showKeyboard) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                } else {
                    if (imm.isActive()) { // this means keyboard is shown
                        // hide the keyboard when back button is pressed
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    }
                }
                finish();
                break;

            case R.id.menu_help:
                startActivity(ManualDetailActivity.makeIntent(this, ManualEntry.PHONEBOOK));
                break;
        }
        // Both handled items still fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The same extra as on the home button; SHOW_FORCED keeps the keyboard up until it is
        // explicitly hidden.
        boolean showKeyboard = getIntent().getBooleanExtra(SHOW_KEYBOARD, false);

        if (showKeyboard) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }

        // Re-posts a delayed company search that was pending when the screen paused.
        if (mCurrentRunnable != null) {
            mHandler.postDelayed(mCurrentRunnable, 1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops any pending delayed company search so it does not fire while the screen is paused.
        mHandler.removeCallbacks(mCurrentRunnable);
        // Read back by configurePager the next time the screen is created.
        Preferences.write(this, PHONEBOOK_SELECTED_TAB, mPager.getCurrentItem());
    }

    @Override
    protected void onDestroy() {
        mPagerAdapter.mLocalContactsAdapter.changeCursor(null);
        super.onDestroy();
    }

    /**
     * Counts the request before starting the service so the indicator shows at once; the answer
     * arrives in handleResponse as ACTION_GET_CONTACT_FAVOURITES.
     */
    private void loadFavourites() {
        mRequestCounter.inc("ACTION_GET_CONTACT_FAVOURITES");
        updateLoadingIndicatorVisibility(mRequestCounter);
        startService(OneService.createIntentGetContactFavourites(this, getOneApplication()));

    }

    /**
     * Filters the loaded favourites locally with no request; a blank string shows the
     * no-favourites text, anything else the no-hits text in case the filter leaves nothing.
     */
    private void searchFavorites(String searchString) {
        // Clear text and set empty text...
        if (searchString.trim().length() == 0) {
            updateEmptyView(getString(R.string.pb_favorourites_empty));
        } else {
            updateEmptyView(getString(R.string.pb_search_no_hits));
        }

        mPagerAdapter.mFavoriteContactsAdapter.setFilter(searchString);
    }

    /**
     * The empty text shows whether the string passes ValidatorImpl, yet the delayed request is
     * scheduled either way. Each call replaces the pending runnable, so typing "ab" and then "abc"
     * within a second sends only the "abc" search.
     */
    private void searchCompany(final String searchString) {
        if (ValidatorImpl.getInstance().isValid(searchString)) {
            updateEmptyView(getString(R.string.pb_company_searching));
        } else {
            updateEmptyView(getString(R.string.pb_company_empty));
        }

        if (mCurrentRunnable != null) {
            mHandler.removeCallbacks(mCurrentRunnable);
            mCurrentRunnable = null;
        }

        mCurrentRunnable = new Runnable() {
            @Override
            public void run() {
                mCurrentRunnable = null;
                searchContacts(searchString);
            }
        };

        // Search string is valid/invalid so delay REST call placement.
        mHandler.postDelayed(mCurrentRunnable, 1000);
    }

    /**
     * Queries device contacts on the calling thread and swaps the new cursor into the local
     * adapter.
     */
    private void searchLocal(String searchString) {
        // Clear text and set empty text...
        if (searchString.trim().length() == 0) {
            updateEmptyView(getString(R.string.pb_phone_empty));
        } else {
            updateEmptyView(getString(R.string.pb_search_no_hits));
        }
        mPagerAdapter.mLocalContactsAdapter.changeCursor(LocalContacts.get(this, searchString));
    }

    /**
     * Passes the paging ranger of mCompanyAllAdapter, matching handleResponse, which always feeds
     * the answer into mCompanyAllAdapter.
     */
    private void loadContacts() {
        mRequestCounter.inc("ACTION_GET_CONTACTS");
        updateLoadingIndicatorVisibility(mRequestCounter);
        startService(OneService.createIntentGetContacts(this,
                getOneApplication(),
                mPagerAdapter.mCompanyAllAdapter.getContactResponseRanger()));
    }

    /**
     * Reached from the delay runnable, from the company scroll listener, and again from
     * handleResponse to fetch further pages; it always uses the search adapter's ranger.
     */
    private synchronized void searchContacts(String searchString) {
        // Save off the most recent searched for string.
        Preferences.write(this, PHONEBOOK_SEARCH_QUERY, searchString);
        mPreviousSearchString = searchString;

        mRequestCounter.inc("ACTION_SEARCH_CONTACTS");
        updateLoadingIndicatorVisibility(mRequestCounter);
        // Always use COMPANY_SEARCH Header for Search Contacts Action
        startService(OneService.createIntentSearchContacts(this, getOneApplication(), searchString,
                mPagerAdapter.mCompanySearchAdapter.getContactResponseRanger()));
    }

    /**
     * Changes the given list in place: device favourites are appended and the combined list is
     * sorted by display name, so server and device entries are mixed in one alphabetical order.
     */
    private void injectLocalFavorites(List<GContact> contacts) {
        contacts.addAll(localContactsFavoriteHelper.getFavorites());
        Collections.sort(contacts, LocalContactsFavoriteHelper.ORDER_BY_DISPLAY_NAME);
    }

    @Override
	protected void handleResponse(String action, Response response) throws Exception {
        // Every answer, whatever its action, first closes the progress dialog and decrements the
        // counter for that action.
        dismissActiveDialog();
        mRequestCounter.dec(action);
        updateLoadingIndicatorVisibility(mRequestCounter);

        if (action.equals("ACTION_GET_CONTACT_FAVOURITES")) {
            GContactResponse favouriteResponse = new Gson().fromJson(response.getMessage(), GContactResponse.class);

            mFavContacts = favouriteResponse.contacts;

            injectLocalFavorites(mFavContacts);

            mPagerAdapter.mFavoriteContactsAdapter.update(mFavContacts, false);

            // The cache holds the raw server JSON without device favourites, which configurePager
            // injects again when reading it.
            Preferences.write(this, FAVOURITE_RESPONSE, response.getMessage());

            // Reapplies the current search text as a filter and sets the matching empty text.
            searchFavorites(mSearchField.getText().toString());
        } else if (action.equals("ACTION_GET_CONTACTS")) {
            GContactResponse contactResponse = getOneApplication().getGson().fromJson(response.getMessage(), GContactResponse.class);

            // Checked before update and updateHeader move the ranger, so the cache is written only
            // while the ranger is still at zero.
            if (mPagerAdapter.mCompanyAllAdapter.getContactResponseRanger().atZero()) {
                // Write first request page to cache
                Preferences.write(this, CONTACT_RESPONSE, response.getMessage());
            }

            // Load company contacts into the company contact list adapter
            mPagerAdapter.mCompanyAllAdapter.update(contactResponse.contacts,
                    mPagerAdapter.mCompanyAllAdapter.getContactResponseRanger().append());

            // The ranger takes this page's Content-Range header, which later hasMoreItems checks
            // rely on.
            mPagerAdapter.mCompanyAllAdapter.getContactResponseRanger().updateHeader(
                    response.getValueForHeaderName("Content-Range"));

            // Clears the running flag set by the scroll listener so reaching the bottom again can
            // request another page.
            mPagerAdapter.mCompanyAllAdapter.getContactResponseRanger().setRunning(false);
        } else if (action.equals("ACTION_SEARCH_CONTACTS")) {
            // The tag is the search string the request was sent for, as its reuse in
            // searchContacts(tag) shows; if the field has changed since, the answer is dropped.
            String searchString = mSearchField.getText().toString();
            String tag = response.getTag();

            if (!searchString.equals(tag)) {
                // We don't have a match anymore
                mPagerAdapter.mCompanySearchAdapter.clear();
                return;
            }

            GContactResponse contactResponse = getOneApplication().getGson().fromJson(response.getMessage(), GContactResponse.class);

            // Load searched company contacts into the company search contact list adapter
            mPagerAdapter.mCompanySearchAdapter.updateWithoutNotify(contactResponse.contacts,
                    mPagerAdapter.mCompanySearchAdapter.getContactResponseRanger().append());
            mPagerAdapter.mCompanySearchAdapter.getContactResponseRanger().
                    updateHeader(response.getValueForHeaderName("Content-Range"));
            // Number of accumulated contacts matching the tag so far.
            int contactCount = mPagerAdapter.mCompanySearchAdapter.getFilterCount(tag);

            // Example: the first page gives 4 matches and the ranger reports more items, so the
            // next page is requested at once; once 15 or more match, or no page remains, the
            // filter is applied and the no-hits text is set for the case that nothing matched.
            if (mPagerAdapter.mCompanySearchAdapter.getContactResponseRanger().hasMoreItems() && contactCount < 15) {
                // Request the next page while fewer than 15 contacts match
                searchContacts(tag);
            } else {
                mPagerAdapter.mCompanySearchAdapter.setFilter(tag);
                updateEmptyView(getString(R.string.pb_search_no_hits));
            }

            mPagerAdapter.mCompanySearchAdapter.getContactResponseRanger().setRunning(false);
        } else if (action.equals("ACTION_GET_CALLS")) {
            // Acts only when a blind transfer was chosen in createAndShowCallActionDialog; the
            // number stored with it becomes the transfer target.
            if (mCallHandlingAction == CallUtils.CallHandlingAction.BLIND_TRANSFER) {
                GCallsResponse calls = new Gson().fromJson(response.getMessage(), GCallsResponse.class);
                if (calls.getCalls().isEmpty()) {
                    mCallHandlingProgressBar.setVisibility(View.INVISIBLE);
                    return;
                }
                // Use the first call retrieved.
                GCallsDetail call = calls.getCalls().get(0);
                String callId = call.getId();
                CallUtils.blindTransfer(this, callId, mCallHandlingActionExtra);
            }
        } else if (action.equals("ACTION_BLIND_TRANSFER")) {
            // Hides the progress bar shown when the transfer was chosen.
            mCallHandlingProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * @param action
     * @param response
     * @return true if error has been handled here, false if superclass should handle error
     */
    @Override
	protected boolean onError(String action, ErrorResponse response) {
        // Same counter bookkeeping as handleResponse; code 501 counts as handled here with no
        // further reaction, while any other code is left to the superclass.
        dismissActiveDialog();
        mRequestCounter.dec(action);
        updateLoadingIndicatorVisibility(mRequestCounter);
        if (action.equals("ACTION_GET_CALLS") || action.equals("ACTION_BLIND_TRANSFER")) {
            mCallHandlingProgressBar.setVisibility(View.INVISIBLE);
        }
        return response.getCode() == 501;
    }

    @Override
	protected void onIoError(String action) {
        // Same bookkeeping as onError, then the superclass's default handling.
        dismissActiveDialog();
        mRequestCounter.dec(action);
        updateLoadingIndicatorVisibility(mRequestCounter);
        if (action.equals("ACTION_GET_CALLS") || action.equals("ACTION_BLIND_TRANSFER")) {
            mCallHandlingProgressBar.setVisibility(View.INVISIBLE);
        }
        super.onIoError(action);
    }

    @Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
        String searchString = mSearchField.getText().toString();

        switch (mPager.getCurrentItem()) {
            case PhoneListPagerAdapter.INDEX_FAVOURITES:
                searchFavorites(searchString);
                break;
            case PhoneListPagerAdapter.INDEX_COMPANY:
                switch(mPagerAdapter.getCurrentCompanyContactsAdapter().getType()) {
                    case COMPANY_ALL:
                        if (ValidatorImpl.getInstance().isValid(searchString)) {
                            mPagerAdapter.switchToCompanySearchAdapter();
                            mPagerAdapter.mCompanySearchAdapter.clear(); // clear existing results
                            searchCompany(searchString);
                        } else {
                            if (mCurrentRunnable != null) {
                                mHandler.removeCallbacks(mCurrentRunnable);
                                mCurrentRunnable = null;
                            }
                        }
                        break;
                    case COMPANY_SEARCH:
                        if (ValidatorImpl.getInstance().isValid(searchString)) {
                            mPagerAdapter.mCompanySearchAdapter.clear(); // clear existing results
                            searchCompany(searchString);
                        } else {
                            mPagerAdapter.switchToCompanyAllAdapter();
                            if (mCurrentRunnable != null) {
                                mHandler.removeCallbacks(mCurrentRunnable);
                                mCurrentRunnable = null;
                            }
                        }
                        break;
                }
                break;
            case PhoneListPagerAdapter.INDEX_LOCAL:
                searchLocal(searchString);
                break;
        }
    }

    @Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Nothing to do here
    }

    @Override
	public void afterTextChanged(Editable s) {
        // Nothing to do here
    }

    private void configurePager() {
        // Row tags are either a GContact (favourites and company rows) or a
        // ContactsCursorAdapter.ContactTag (device rows); untagged views are ignored.
        View.OnClickListener phoneClick = new View.OnClickListener() {
            public void onClick(View v) {
                Object o = v.getTag();
                if (o != null) {
                    if (o instanceof GContact) {
                        // From company contacts listing
                        GContact me = (GContact) o;
                        final String[] numbers = me.getNumbers();
                        // Company contacts carry their numbers, so the dialog opens at once;
                        // device contacts are looked up by id in pickContactNumber.
                        if (numbers.length > 0) {
                            showPickNumberDialog(me.name, numbers);
                        } else {
                            Toast.makeText(PhoneBook.this, R.string.no_valid_number, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // from Local contacts listing
                        ContactsCursorAdapter.ContactTag tag = (ContactsCursorAdapter.ContactTag) v.getTag();
                        pickContactNumber(tag.contactId);
                    }
                }
            }
        };

        // A GContact flagged local is opened by its localKey like a device contact; other
        // GContacts are opened as remote contacts with their JSON passed along.
        View.OnClickListener viewContact = new View.OnClickListener() {
            public void onClick(View v) {
                // Since favorites use GContact and local contacts use
                // contact id, we must distinquish between the two...
                Object o = v.getTag();
                if (o != null) {
                    if (o instanceof GContact) {
                        GContact me = (GContact) o;
                        if (me.local) {
                            viewContact(me.localKey);
                        } else if (!me.local) {
                            viewContact(me);
                        }
                    } else {
                        ContactsCursorAdapter.ContactTag tag = (ContactsCursorAdapter.ContactTag) v.getTag();
                        viewContact(tag.contactId);
                    }
                }
            }
        };

        // The pager adapter must exist before the caches below are loaded into its list adapters.
        mPagerAdapter = new PhoneListPagerAdapter(this, phoneClick, viewContact);

        // Cached favourites are shown before any request returns; entries read from the cache get
        // backup set to true before display.
        String jsonResp = Preferences.readString(this, FAVOURITE_RESPONSE, null);
        if (jsonResp != null) {
            mFavContacts = getOneApplication().getGson().fromJson(jsonResp, GContactResponse.class).contacts;
            for (GContact contact : mFavContacts) {
                contact.backup = true;
            }

            injectLocalFavorites(mFavContacts);
            mPagerAdapter.mFavoriteContactsAdapter.update(mFavContacts, false);
        }

        String contactJsonResp = Preferences.readString(this, CONTACT_RESPONSE, null);
        // Only the first company page was cached, so it is loaded with append false.
        if (contactJsonResp != null) {
            GContactResponse contactResp = getOneApplication().getGson().fromJson(contactJsonResp,
                    GContactResponse.class);
            for (GContact contact : contactResp.contacts) {
                contact.backup = true;
            }
            mPagerAdapter.mCompanyAllAdapter.update(contactResp.contacts, false);
        }

        mPager.setAdapter(mPagerAdapter);

        // Saved tab, defaulting to index 0, the favourites page.
        int currentPage = Preferences.readInt(this, PHONEBOOK_SELECTED_TAB, 0);

        // Without the company phonebook the tab row is hidden and the local page is forced; the
        // restored index still drives the initial load below.
        if (companyPhonebookAvailable()) {
            mPager.setCurrentItem(currentPage);
            updateRadioButtons(currentPage);
        } else {
            mTabs.setVisibility(View.GONE);
            // Make sure the swipe gesture is disabled
            mPager.enableSwipe(false);
            // Show only the local contacts page
            mPager.setCurrentItem(PhoneListPagerAdapter.INDEX_LOCAL);
        }

        // Initial load follows the restored tab: with no cache a progress dialog is shown and the
        // request sent; with a cache, favourites are refreshed in the background unless picking,
        // while company contacts wait for the first touch scroll through loadContactsOnScroll.
        switch (currentPage) {
            case PhoneListPagerAdapter.INDEX_FAVOURITES:
                if (jsonResp == null) {
                    mProgressTitle = R.string.dialog_contact_title;
                    mProgressMessage = R.string.dialog_contacts_message;
                    super.showDialog(0);
                    loadFavourites();
                } else {
                    if (!mIsPickAction) {
                        loadFavourites();
                    }
                }
                break;
            case PhoneListPagerAdapter.INDEX_COMPANY:
                companyContactsInitialized = true;
                if (contactJsonResp == null) {
                    mProgressTitle = R.string.dialog_contact_title;
                    mProgressMessage = R.string.dialog_contacts_message;
                    super.showDialog(0);
                    loadContacts();
                } else if (!mIsPickAction) {
                    mPagerAdapter.loadContactsOnScroll = true;
                }
                break;
            case PhoneListPagerAdapter.INDEX_LOCAL:
                break;
        }

        // Runs the page's own search when it becomes visible, since onTextChanged only handled the
        // page that was current when the text changed.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) { /* do nothing */ }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { /* do nothing */ }

            public void onPageSelected(int position) {
                String searchString = mSearchField.getText().toString();

                switch (position) {
                    case PhoneListPagerAdapter.INDEX_FAVOURITES:
                        searchFavorites(searchString);
                        break;
                    case PhoneListPagerAdapter.INDEX_COMPANY:
                        // Later visits bring the company adapter in line with the current text and
                        // search again only when the text differs from mPreviousSearchString; the
                        // first visit loads from the network or defers to the first scroll as at
                        // start-up.
                        if (companyContactsInitialized) {
                            if (ValidatorImpl.getInstance().isValid(searchString)) {
                                if (mPagerAdapter.getCurrentCompanyContactsAdapter().getType() != ContactsAdapter.Type.COMPANY_SEARCH) {
                                    mPagerAdapter.switchToCompanySearchAdapter();
                                    mPagerAdapter.mCompanySearchAdapter.clear();
                                    searchCompany(searchString);
                                } else {
                                    if (!mPreviousSearchString.equals(mSearchField.getText().toString())) {
                                        mPagerAdapter.mCompanySearchAdapter.clear();
                                        searchCompany(searchString);
                                    }
                                }
                            } else {
                                if (mPagerAdapter.getCurrentCompanyContactsAdapter().getType() != ContactsAdapter.Type.COMPANY_ALL) {
                                    mPagerAdapter.switchToCompanyAllAdapter();
                                }
                            }
                        } else {
                            companyContactsInitialized = true;
                            String response = Preferences.readString(PhoneBook.this, CONTACT_RESPONSE,
                                    null);
                            if (response == null) {
                                mProgressTitle = R.string.dialog_contact_title;
                                mProgressMessage = R.string.dialog_contacts_message;
                                PhoneBook.super.showDialog(0);
                                loadContacts();
                            } else if (!mIsPickAction) {
                                mPagerAdapter.loadContactsOnScroll = true;
                            }
                        }
                        break;

                    case PhoneListPagerAdapter.INDEX_LOCAL:
                        searchLocal(searchString);
                        break;
                }

                // Keeps the tab row in step with the pager when the page changes from code; the
                // tab listener then sets the same item, which selects no new page.
                updateRadioButtons(position);
            }
        });
    }

    /**
     * Pages are tagged with their Integer index in instantiateItem, so the current page is found
     * by tag; if that page has not been created yet the message is dropped.
     */
    private void updateEmptyView(String message) {
        View page = mPager.findViewWithTag(mPager.getCurrentItem());
        if (page != null) {
            TextView emptyText = (TextView) page.findViewById(R.id.EmptyText);
            emptyText.setText(message);
        }
    }

    /**
     * Checks the tab button for a pager index; any other index leaves the tabs untouched.
     */
    private void updateRadioButtons(int position) {
        switch (position) {
            case PhoneListPagerAdapter.INDEX_FAVOURITES:
                RadioButton favButton = (RadioButton) findViewById(R.id.tab_favourites);
                favButton.setChecked(true);

                break;

            case PhoneListPagerAdapter.INDEX_COMPANY:
                RadioButton companyButton = (RadioButton) findViewById(R.id.tab_company);
                companyButton.setChecked(true);

                break;

            case PhoneListPagerAdapter.INDEX_LOCAL:
                RadioButton localButton = (RadioButton) findViewById(R.id.tab_local);
                localButton.setChecked(true);

                break;
        }
    }

    /**
     * Tab buttons map to pager indices 0, 1 and 2, matching INDEX_FAVOURITES, INDEX_COMPANY and
     * INDEX_LOCAL.
     */
    private void configureTabs() {
        for (int i = 0; i < mTabs.getChildCount(); ++i) {
            RadioButton rb = (RadioButton) mTabs.getChildAt(i);
            rb.setTypeface(FontUtils.loadFont(FontUtils.Font.LIGHT, getAssets()));
        }

        mTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.tab_favourites:
                        mPager.setCurrentItem(0);
                        break;
                    case R.id.tab_company:
                        mPager.setCurrentItem(1);
                        break;
                    case R.id.tab_local:
                        mPager.setCurrentItem(2);
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_NUMBER) {
            if (resultCode == RESULT_OK) {
                finishWithNumber(data.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
            }
        } else if (requestCode == VIEW_CONTACT) {
            if (data != null) {
                // The contact screen may ask for a full favourites reload or hand back updated
                // favourites JSON, which is used directly without a request.
                boolean doReloadFavourites = data.getBooleanExtra("EXTRA_RELOAD_FAVOURITES", false);
                String selectedNumber = data.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                if (doReloadFavourites) {
                    loadFavourites(); //will perform search
                } else {
                    String newFavouriteData = data.getStringExtra("EXTRA_NEW_FAVOURITE_DATA");
                    if (newFavouriteData != null) {
                        GContactResponse favouriteResponse = new Gson().fromJson(newFavouriteData, GContactResponse.class);
                        mFavContacts = favouriteResponse.contacts;
                        injectLocalFavorites(mFavContacts);
                        mPagerAdapter.mFavoriteContactsAdapter.update(mFavContacts, false);
                    }
                }

                // A number chosen on the contact screen opens the call action dialog.
                if (selectedNumber != null) {
                    createAndShowCallActionDialog(selectedNumber);
                }
            }
        } else if (requestCode == PICK_NUMBER_SELF) {
            if (resultCode == RESULT_OK) {
                createAndShowCallActionDialog(data.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
            }
        }
    }

    /**
     * Opens a device contact by lookup key; in pick mode PICK_NUMBER brings the chosen number back
     * to finish this screen, otherwise VIEW_CONTACT.
     */
    private void viewContact(String numberLookupKey) {
        if (mIsPickAction) {
            Intent intent = new Intent(this, Contact.class);
            intent.setAction(Intent.ACTION_PICK);
            intent.putExtra(Intent.EXTRA_UID, numberLookupKey);
            startActivityForResult(intent, PICK_NUMBER);
        } else {
            Intent intent = new Intent(this, Contact.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra(Intent.EXTRA_UID, numberLookupKey);
            startActivityForResult(intent, VIEW_CONTACT);
        }
    }

    // Remote contact pick/view
    private void viewContact(GContact me) {
        final Gson gson = new Gson();

        if (mIsPickAction) {
            Intent intent = new Intent(this, Contact.class);
            intent.setAction(Intent.ACTION_PICK);
            intent.putExtra(Intent.EXTRA_UID, String.valueOf(me.getId()));
            intent.putExtra("INTENT_EXTRA_CONTACT", gson.toJson(me));

            if (mFavContacts != null) {
                intent.putExtra(Contact.INTENT_EXTRA_IS_FAVOURITE, mFavContacts.contains(me));
            }

            startActivityForResult(intent, PICK_NUMBER);
        } else {
            Intent intent = new Intent(this, Contact.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra(Intent.EXTRA_UID, String.valueOf(me.getId()));
            intent.putExtra("INTENT_EXTRA_CONTACT", gson.toJson(me));

            if (mFavContacts != null) {
                intent.putExtra(Contact.INTENT_EXTRA_IS_FAVOURITE, mFavContacts.contains(me));
            }

            startActivityForResult(intent, VIEW_CONTACT);
        }
    }

    // Local contact pick
    private void pickContactNumber(String contactId) {
        Log.d("Telenor One", "Contact id: " + contactId);

        final String[] numbers = LocalContacts.getPhoneNumbers(this, contactId);
        final String name = LocalContacts.getName(this, contactId);

        showPickNumberDialog(name, numbers);
    }

    /**
     * A single number is used at once with no dialog. Several numbers show a single-choice list
     * preselected on the first, so the positive button always finds a checked position. In pick
     * mode the choice is logged and returned; otherwise the dialer opens.
     */
    private void showPickNumberDialog(final String contactName, final String[] numbers) {
        if (numbers == null || numbers.length == 0) {
            // TODO: Localize message
            Toast.makeText(this, "TEMP: User did not have any contact information :(", Toast.LENGTH_SHORT).show();
            return;
        }

        AnalyticsWrapper.trackEvent(this, AnalyticsEvent.CALLHANDLING_PHONEBOOK, null);

        if (numbers.length == 1) {
            if (mIsPickAction) {
                CallUtils.logCall(this, contactName, numbers[0]);
                finishWithNumber(numbers[0]);
            } else {
                String number = numbers[0];
                launchDialer(numbers[0]);
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.pb_select_phonenumber_title);
            builder.setSingleChoiceItems(numbers, 0, null);
            builder.setPositiveButton(R.string.dialog_select, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    int selected = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                    String number = numbers[selected];
                    if (mIsPickAction) {
                        CallUtils.logCall(PhoneBook.this, contactName, number);
                        finishWithNumber(number);
                    } else {
                        launchDialer(number);
                    }
                }
            });
            builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing
                }
            });
            builder.setCancelable(true);
            builder.create().show();
        }
    }

    /**
     * Item positions follow getCallActionOptions: position 0 places a call, and position 1,
     * present only during an active call, starts a blind transfer that handleResponse completes.
     */
    private void createAndShowCallActionDialog(final String number) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.dialog_choose_action) + " " + number);

        String[] items = getCallActionOptions();

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int clicked) {
                switch (clicked) {
                    case 0:
                        dialog.cancel();
                        CallUtils.call(PhoneBook.this, number);
                        break;

                    case 1:
                        dialog.cancel();
                        mCallHandlingProgressBar.setVisibility(View.VISIBLE);
                        mCallHandlingAction = CallUtils.CallHandlingAction.BLIND_TRANSFER;
                        mCallHandlingActionExtra = number;
                        // Get the calls first
                        CallUtils.getCalls(PhoneBook.this);
                        break;
                }
            }
        };

        builder.setItems(items, listener);
        builder.show();
    }

    /**
     * With an active call two options are offered, otherwise only the plain call, so the
     * listener's position 1 is reachable only during a call.
     */
    private String[] getCallActionOptions() {
        final String call = getString(R.string.ch_menu_call);
        final String callFirst = getString(R.string.ch_menu_call_first);
        final String connect = getString(R.string.ch_menu_connect);

        if (CallUtils.isCallActive(this)) {
            return new String[]{callFirst, connect};
        }
        else {
            return new String[]{call};
        }
    }

    /**
     * Builds the three page views on demand, each a ListView with its own adapter; the company
     * page swaps between a full-list adapter and a search adapter, and each keeps its data while
     * the other is shown.
     */
    private final class PhoneListPagerAdapter extends PagerAdapter {
        /**
         * Page order: 0 favourites, 1 company, 2 device contacts, three pages in total.
         */
        public static final int INDEX_LOCAL = 2;
        public static final int INDEX_COMPANY = 1;
        public static final int INDEX_FAVOURITES = 0;
        public static final int NBR_PAGES = 3;

        /**
         * Set when a cached company list is shown; the first touch scroll on the company page then
         * fetches fresh data once.
         */
        boolean loadContactsOnScroll = false;
        ContactsAdapter mFavoriteContactsAdapter;
        ContactsAdapter mCompanyAllAdapter;
        ContactsAdapter mCompanySearchAdapter;
        ContactsCursorAdapter mLocalContactsAdapter;
        /**
         * Whichever of mCompanyAllAdapter or mCompanySearchAdapter the company page currently
         * shows; starts as the full list.
         */
        ContactsAdapter mCurrentCompanyContactsAdapter;

        public ContactsAdapter getCurrentCompanyContactsAdapter() {
            return mCurrentCompanyContactsAdapter;
        }

        public PhoneListPagerAdapter(Context context, View.OnClickListener phoneClick, View.OnClickListener viewContact) {
            super();

            mFavoriteContactsAdapter = new ContactsAdapter(ContactsAdapter.Type.FAVORITES, phoneClick, viewContact);

            mCompanyAllAdapter = new ContactsAdapter(ContactsAdapter.Type.COMPANY_ALL, phoneClick, viewContact);
            mCompanySearchAdapter = new ContactsAdapter(ContactsAdapter.Type.COMPANY_SEARCH, phoneClick, viewContact);

            // Starts with the device contact query for an empty search string.
            mLocalContactsAdapter = new ContactsCursorAdapter(
                    PhoneBook.this, LocalContacts.get(PhoneBook.this, ""),
                    Integer.MIN_VALUE, phoneClick, viewContact);

            mCurrentCompanyContactsAdapter = mCompanyAllAdapter;
        }

        @Override
        public int getCount() {
            return NBR_PAGES;
        }

        @Override
		public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, which is how a
         * switch between company adapters reaches the ListView, since instantiateItem reads
         * mCurrentCompanyContactsAdapter again.
         */
        @Override
		public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
		public Object instantiateItem(View container, int position) {
            View page = View.inflate(PhoneBook.this, R.layout.contacts_page_layout, null);

            page.setTag(position);

            ListView phoneBookList = (ListView) page.findViewById(R.id.PhoneBookList);
            phoneBookList.setEmptyView(page.findViewById(android.R.id.empty));

            TextView emptyText = (TextView) page.findViewById(R.id.EmptyText);

            switch (position) {
                case INDEX_FAVOURITES:
                    phoneBookList.setAdapter(mFavoriteContactsAdapter);
                    emptyText.setText(R.string.pb_favorourites_empty);
                    break;

                case INDEX_COMPANY:
                    phoneBookList.setAdapter(mCurrentCompanyContactsAdapter);
                    emptyText.setText(R.string.pb_company_empty);
                    phoneBookList.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            // Only a scroll the user drags triggers the deferred refresh, and the
                            // flag is cleared first so it runs once.
                            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && loadContactsOnScroll) {
                                loadContactsOnScroll = false;
                                loadContacts();
                            }
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                int totalItemCount) {
                            // Example: with rows 40 to 49 visible out of 50, the bottom is
                            // reached; if the ranger has more items and none is running, the next
                            // page is requested. The running flag is set first so repeated
                            // onScroll calls in the same scroll send no duplicates, and
                            // handleResponse clears it.
                            if (firstVisibleItem + visibleItemCount == totalItemCount
                                    && mCurrentCompanyContactsAdapter.getContactResponseRanger().hasMoreItems()
                                    && !mCurrentCompanyContactsAdapter.getContactResponseRanger().isRunning()) {
                                mCurrentCompanyContactsAdapter.getContactResponseRanger().setRunning(true);
                                switch(mCurrentCompanyContactsAdapter.getType()) {
                                    case COMPANY_ALL:
                                        loadContacts();
                                        Toast.makeText(PhoneBook.this,R.string.pb_loading_more_toast,Toast.LENGTH_SHORT).show();
                                        break;
                                    case COMPANY_SEARCH:
                                        searchContacts(mSearchField.getText().toString());
                                        Toast.makeText(PhoneBook.this,R.string.pb_loading_more_toast,Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            }
                        }
                    });
                    break;

                case INDEX_LOCAL:
                    phoneBookList.setAdapter(mLocalContactsAdapter);
                    emptyText.setText(R.string.pb_phone_empty);
                    break;
            }

            ((ViewGroup) container).addView(page);
            return page;
        }

        /**
         * Together with POSITION_NONE, notifyDataSetChanged rebuilds the pages so the company
         * ListView gets the new adapter.
         */
        public void switchToCompanySearchAdapter() {
            mCurrentCompanyContactsAdapter = mCompanySearchAdapter;
            notifyDataSetChanged();
        }

        public void switchToCompanyAllAdapter() {
            mCurrentCompanyContactsAdapter = mCompanyAllAdapter;
            notifyDataSetChanged();
        }

        /**
         * No pager state is kept; the selected page is restored from Preferences instead.
         */
        @Override
		public void restoreState(Parcelable state, ClassLoader loader) {
            // Nothing to do here
        }

        @Override
		public Parcelable saveState() {
            // Nothing to do here
            return null;
        }

        @Override
		public void startUpdate(View container) {
            // Nothing to do here
        }

        @Override
		public void finishUpdate(View container) {
            // Nothing to do here
        }

        /**
         * Removes the page so a rebuild after notifyDataSetChanged does not leave the old view in
         * the pager.
         */
        @Override
		public void destroyItem(View container, int position, Object object) {
            // Remove the page view from the pager.
            ((ViewPager) container).removeView((View) object);
        }
    }
}
