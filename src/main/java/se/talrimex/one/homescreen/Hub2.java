/*
 * Home screen activity that shows the user's status, services and call history in a list, with a
 * sliding drawer holding profile, manual, settings, contact, privacy and logout entries. Home
 * screen data arrives asynchronously. requestActionLoadHomeScreenData counts the request and
 * starts a service, and the result comes back through handleResponse, onError or onIoError. Each
 * of those decrements the counter and updates the adapter. While the activity is resumed, a
 * single-thread scheduler reposts that request to the UI thread every five minutes, and telephony
 * and local broadcast listeners are active; onPause undoes all of these, so onResume and onPause
 * must stay paired. The cached GOne object is shared by the adapter, the drawer profile header and
 * the refresh decision.
 */
package se.talrimex.one.homescreen;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import se.talrimex.one.ActivityBase;
import se.talrimex.one.CallHandling;
import se.talrimex.one.CallOverlay;
import se.talrimex.one.Contact;
import se.talrimex.one.DiversionActivity;
import se.talrimex.one.OneApplication;
import se.talrimex.one.R;
import se.talrimex.one.Settings;
import se.talrimex.one.analytics.AnalyticsEvent;
import se.talrimex.one.analytics.AnalyticsWrapper;
import se.talrimex.one.callforwarding.CallForward;
import se.talrimex.one.cli.CLIActivity;
import se.talrimex.one.constants.Constants;
import se.talrimex.one.contacttelenor.ContactTelenor;
import se.talrimex.one.db.calllog.CallLogTable;
import se.talrimex.one.groupnumber.GroupNumber;
import se.talrimex.one.gson.GOne;
import se.talrimex.one.homescreen.item.Services;
import se.talrimex.one.manual.ManualActivity;
import se.talrimex.one.model.ServiceItem;
import se.talrimex.one.net.Response;
import se.talrimex.one.net.json.ErrorResponse;
import se.talrimex.one.phonebook.PhoneBook;
import se.talrimex.one.profile.helpers.DefaultProfileManager;
import se.talrimex.one.service.AppAPI;
import se.talrimex.one.service.CheckOneXService;
import se.talrimex.one.service.MThreadedOneService;
import se.talrimex.one.service.OneService;
import se.talrimex.one.status.EditStatus;
import se.talrimex.one.utils.CallUtils;
import se.talrimex.one.utils.FontUtils;
import se.talrimex.one.utils.NetworkUtils;
import se.talrimex.one.utils.One;
import se.talrimex.one.utils.OutgoingRequestCounter;
import se.talrimex.one.utils.Utils;
import se.talrimex.one.v2.connectid.claim.manual.MsisdnActivity;
import se.talrimex.one.v2.connectid.select.SelectActivity;
import se.talrimex.one.v2.connectid.unclaim.UnclaimActivity;
import se.talrimex.one.v2.util.VersionCheckUtils;
import se.talrimex.one.v3.createnewprofile.CreateNewProfileActivity;

public class Hub2 extends ActivityBase {

  /**
   * Five minutes in milliseconds: 1000 * 60 * 5 = 300000. It is used both as the refresh period
   * and as the largest data age allowed before a refresh is forced.
   */
  private static final int FIVE_MIN_IN_MS = 1000 * 60 * 5;

  private View connectivityStatusColorView;
  private TextView connectivityStatusTextView;
  /**
   * Alert type last shown in the connectivity banner (0, 1, 2 or -1, as returned by
   * getNetworkConnectivityAlertType); a banner is only redrawn when the new type differs from this
   * value.
   */
  private int lastShownConnectivityType;

  private Hub2Adapter hub2Adapter;
  private Handler handler;
  /**
   * Tracks in-flight requests per action. Every inc must be matched by a dec in handleResponse,
   * onError or onIoError, or the loading indicator stays visible.
   */
  private OutgoingRequestCounter requestCounter;

  /**
   * Latest home screen data, read from storage in onCreate and replaced on each successful
   * ACTION_LOAD_HOMESCREEN_DATA response. userAvailable and shouldRequestNewGOne both allow for it
   * being null.
   */
  private GOne gOne;
  private SlidingDrawer drawer;

  private TextView userName;
  private TextView userNumber;
  private TextView userTitle;
  private TextView userDepartment;

  /**
   * Counts onResume calls over the activity's lifetime; isFlyBy treats only the first resume
   * (count 1) as a possible fly-by.
   */
  private int resumeCount;

  /**
   * Countdown set to 2 when voicemail is called. shouldRequestNewGOne decrements it once per check
   * that gets past its other reasons, and forces a refresh when it reaches 0, that is on the
   * second such check.
   */
  private int calledVoiceMailTracker = 0;

  public static Intent makeIntent(Context context) {
    return new Intent(context, Hub2.class);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_hub_2);
    setupActionBar(R.drawable.ic_actionbar_logo, R.string.v2_actionbar_title_hub2);

    handler = new Handler();
    requestCounter = new OutgoingRequestCounter();
    setupConnectivityStatusView();

    RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);

    //Add default divider
    recyclerView.addItemDecoration(
      new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation()));

    // Cached data is shown at once so the list is not empty while the first request is pending;
    // code elsewhere treats a null value as no data.
    gOne = One.createFromStorage(this);
    hub2Adapter = new Hub2Adapter(this, gOne, statusViewOnClickListener, servicesViewOnClickListener);
    recyclerView.setAdapter(hub2Adapter);

    // Drawer setup fills the profile header from gOne, so it must run after gOne is assigned
    // above.
    setupNavigationDrawer();
    // Registers for the one action this activity handles itself in handleResponse, onError and
    // onIoError.
    registerForApiActions("ACTION_LOAD_HOMESCREEN_DATA");

    AnalyticsWrapper.trackEvent(this, AnalyticsEvent.HOMESCREEN_VIEW, null);
  }


  @Override
  protected void onResume() {
    super.onResume();
    Log.d("Hub2", "onResume");
    // Incremented before isFlyBy runs, so the first resume is seen with a count of 1.
    resumeCount++;

    /*
     * This if will return true if this activity was launched before a user exited, but is launched
     * again "automatically", i.e call started before one started (CallHandling won't yet commence)
     * then we should not update the UI or try to get new data
     */
    if (!isFlyBy()) {

      // Read once so all three foreground-only steps below act on the same answer.
      final boolean inForegound = isInForeground();

      TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
      // The listener drives the connectivity banner; onPause removes it again with LISTEN_NONE.
      tm.listen(stateListener, PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);

      IntentFilter filter = new IntentFilter("custom-event-name");
      // Any local broadcast with this action reloads the call history list; unregistered in
      // onPause.
      LocalBroadcastManager.getInstance(this).registerReceiver(updateCallLogReceiver, filter);

      reqisterCheckOneXService();

      if (inForegound) {
        // When this returns false, the stored call log is read on a background task and shown
        // straight away.
        if (!getOneApplication().updateCallLogFromNetworkIfRequired()) {
          new UpdateCallLogTask().execute();
        }
      }

      if (inForegound) {
        // If cached data is still fresh, the first request waits a full period (300000 ms);
        // otherwise it runs at once (delay 0). Either way it then repeats every five minutes until
        // onPause cancels it.
        startPeriodicRequestsOfGOne(
                !shouldRequestNewGOne() ? FIVE_MIN_IN_MS : 0, FIVE_MIN_IN_MS
        );
      }

      checkVersionCheckData();

      if (inForegound) {
        startService(new Intent(getApplicationContext(), CheckOneXService.class));
      }
    } else if (CallUtils.isCallActive(this)) {
      Intent launchCall = new Intent(this, CallHandling.class);
      startActivity(launchCall);
    }
  }

  /**
   * ACTION_CHECK_ONE_X broadcasts show the error dialog through checkOneXReceiver; onPause removes
   * the receiver through unreqisterCheckOneXService.
   */
  private void reqisterCheckOneXService() {
    IntentFilter filter0 = new IntentFilter("ACTION_CHECK_ONE_X");
    LocalBroadcastManager.getInstance(this).registerReceiver(checkOneXReceiver, filter0);
  }

  private void unreqisterCheckOneXService() {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(checkOneXReceiver);
  }

  @Override
  protected void onPause() {
    super.onPause();
    Log.d("Hub2", "onPause");
    // Stops periodic refreshes so no requests are posted while the activity is not visible; the
    // executor itself stays alive for the next onResume.
    cancelPendingPeriodicRequestsOfGOne();
    LocalBroadcastManager.getInstance(this).unregisterReceiver(updateCallLogReceiver);
    unreqisterCheckOneXService();
    TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    tm.listen(stateListener, PhoneStateListener.LISTEN_NONE);
    handler.removeCallbacks(networkRecheck);
  }

  @Override
  protected void onDestroy() {
    // Stops the service that checkVersion sends its version check request to.
    stopService(new Intent(this, MThreadedOneService.class));
    executorService.shutdownNow();
    super.onDestroy();
  }

  @Override
  protected boolean onError(String action, ErrorResponse error) {
    // The counter is decremented for every action, including those passed on to the base class, so
    // the loading indicator keeps matching the outstanding requests.
    requestCounter.dec(action);
    updateLoadingIndicatorVisibility(requestCounter);

    if (action.equals("ACTION_LOAD_HOMESCREEN_DATA")) {
      // A failed home screen load switches the services section to its error state, whose retry
      // button leads to onErrorRetryButtonClicked.
      hub2Adapter.updateServices(Services.Type.ERROR, null);
    } else if ("ACTION_VERSION_CHECK".equals(action)) {
      boolean hasHandledError = false;
      // Only this error code gets the dialog; any other version-check error falls through to the
      // base class.
      if (error.getCode() == 32) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Hub2.this);
        builder.setTitle(error.getDescription());
        builder.setMessage(error.getMessage());
        builder.setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            //Finish the activity
            finish();
          }
        });
        // The dialog cannot be cancelled and its only button finishes the activity, so the user
        // cannot stay on this screen after the error.
        builder.setCancelable(false);
        builder.show();

        hasHandledError = true;
      }

      if (!hasHandledError) {
        return super.onError(action, error);
      }
    } else {
      return super.onError(action, error);
    }

    // Returned for the cases handled here; the other branches return the base class result
    // instead.
    return true;
  }

  @Override
  protected void onIoError(String action) {
    requestCounter.dec(action);
    updateLoadingIndicatorVisibility(requestCounter);

    // A network failure of the home screen load shows the same error state as a server error;
    // other actions get the base handling.
    if (action.equals("ACTION_LOAD_HOMESCREEN_DATA")) {
      hub2Adapter.updateServices(Services.Type.ERROR, null);
    } else {
      super.onIoError(action);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Whatever branch runs, the base class call below still happens.
    switch (item.getItemId()) {
      case android.R.id.home:
        break;
      // Same path as the refresh action view set up in onCreateOptionsMenu.
      case R.id.menu_refresh:
        requestActionLoadHomeScreenData();
        break;
      case R.id.menu_profiles:
        // Clickable is kept in step with the open state, here and wherever else the drawer is
        // opened or closed.
        if (drawer.isOpened()) {
          drawer.animateClose();
          drawer.setClickable(false);
        } else {
          AnalyticsWrapper.trackEvent(this, AnalyticsEvent.MENU_VIEW, null);
          drawer.animateOpen();
          drawer.setClickable(true);
        }
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // The hardware menu key toggles the drawer like the profiles menu item, but without the
    // analytics event. Returning true consumes the key.
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      if (drawer.isOpened()) {
        drawer.animateClose();
        drawer.setClickable(false);
      } else {
        drawer.animateOpen();
        drawer.setClickable(true);
      }
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }

  @Override
  public void onBackPressed() {
    // With the drawer open, back closes it without animation instead of leaving the screen.
    if (drawer.isOpened()) {
      drawer.close();
      drawer.setClickable(false);
    } else {
      super.onBackPressed();
      OneApplication app = (OneApplication) getApplication();
      // When the user is not persisted, leaving the home screen also calls logout.
      if (!app.isUserPersisted()) {
        app.logout();
      }
    }
  }

  //=================================================================================================
  // Network response handler
  //=================================================================================================

  @Override
  protected void handleResponse(String action, Response response) throws Exception {
    Log.d("Hub2", "handleResponse " + action);
    // Decrement comes first for every action, matching the inc in requestActionLoadHomeScreenData.
    requestCounter.dec(action);
    updateLoadingIndicatorVisibility(requestCounter);

    if (action.equals("ACTION_LOAD_HOMESCREEN_DATA")) {
      // The response body is parsed as JSON into a new GOne that replaces the cached one. It is
      // saved to storage so the next onCreate can show it before any request completes.
      gOne = new Gson().fromJson(response.getMessage(), GOne.class);
      One.saveToStorage(this, gOne);

      hub2Adapter.updateStatus(gOne);
      hub2Adapter.updateServices(Services.Type.GONE, gOne);
      updateNavigationDrawerProfile();

      // Runs last; a parse failure above throws out of this method before the adapter, drawer or
      // default profiles are touched.
      DefaultProfileManager.writeDefaultProfiles(this, gOne);
    }
  }

  //=================================================================================================
  // Flyby call handling // Call that occured before app was launched
  //=================================================================================================

  /**
   * Check to see if the activity was resumed as a "fly by", see explanation in onResume
   */
  private boolean isFlyBy() {
    // True only when a call is active on the first resume since creation; later resumes with an
    // active call count as normal.
    return (CallUtils.isCallActive(this) && (resumeCount <= 1));
  }

  //=================================================================================================
  // Timed requests
  //=================================================================================================

  private ScheduledFuture<?> scheduledFuture;
  /**
   * A single background thread used only to time refresh requests; the work itself is posted to
   * handler so it runs on the UI thread.
   */
  private final ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();

  /**
   * Checks in order: no data, data flagged invalid (a static check on GOne, not on this instance),
   * data older than five minutes, then the voicemail countdown. The countdown is only decremented
   * when none of the earlier reasons applies.
   */
  private boolean shouldRequestNewGOne() {
    if (gOne == null) {
      Log.d("Hub2", "shouldRequestNewGOne reason: gOne == null");
      return true;
    }

    if (GOne.isInvalid()) {
      Log.d("Hub2", "shouldRequestNewGOne reason: GOne.isInvalid() == true " + GOne.getInvalidReason());
      return true;
    }

    // Example: data with an age of 360000 exceeds 300000, so onResume schedules the first request
    // with a delay of 0.
    if (gOne.getDataAge() > FIVE_MIN_IN_MS) {
      Log.d("Hub2", "shouldRequestNewGOne reason: gOne.getDataAge() > FIVE_MIN_IN_MS");
      return true;
    }

    if (calledVoiceMailTracker != 0) {
      calledVoiceMailTracker--;
      if (calledVoiceMailTracker == 0) {
        Log.d("Hub2", "shouldRequestNewGOne reason: VOICEMAIL");
        return true;
      }
    }
    return false;
  }

  /**
   * Starts the timed requests of the GOne object
   *
   * @param msBeforeFirstRun Ms before the GOne object should be retrieved the first time,
   *                         should be zero when the client should request immediately
   *                         and should equal period when the data can live for (at max) the
   *                         specified period before a new request is required
   * @param period           How often a new request should be sent
   */
  private void startPeriodicRequestsOfGOne(int msBeforeFirstRun, int period) {
    Log.d("Hub2", "startPeriodicRequestsOfGOne " + msBeforeFirstRun + ", " + period);
    // Any earlier schedule is cancelled first, so repeated onResume calls never stack timers.
    cancelPendingPeriodicRequestsOfGOne();
    // scheduleAtFixedRate throws RejectedExecutionException on a shut-down executor, so nothing is
    // scheduled in that case.
    if (!executorService.isShutdown()) {
      this.scheduledFuture = executorService
              .scheduleAtFixedRate(new Runnable() {
                                     @Override
                                     public void run() {
                                       // Call back on this UI thread
                                       handler.post(new Runnable() {
                                         @Override
                                         public void run() {
                                           // requestActionLoadHomeScreenData touches views and the
                                           // request counter, so it is posted to the main-thread
                                           // handler rather than run on the scheduler thread.
                                           requestActionLoadHomeScreenData();
                                         }
                                       });
                                     }
                                   }, msBeforeFirstRun,
                      period,
                      TimeUnit.MILLISECONDS);
    }
  }

  /**
   * Cancels pending requests if any
   */
  private void cancelPendingPeriodicRequestsOfGOne() {
    Log.d("Hub2", "cancelPendingPeriodicRequestsOfGOne");
    if (scheduledFuture != null) {
      // Passing false lets a run already in progress finish; only future runs are stopped.
      scheduledFuture.cancel(false);
    }
  }

  private void requestActionLoadHomeScreenData() {
    // Incremented before the service starts, so the indicator shows for as long as the request is
    // outstanding.
    requestCounter.inc("ACTION_LOAD_HOMESCREEN_DATA");
    updateLoadingIndicatorVisibility(requestCounter);
    startService(OneService.createIntentLoadHomescreenData(this, getOneApplication()));
  }

  private void setupNavigationDrawer() {
    drawer = (SlidingDrawer) findViewById(R.id.drawer);
    drawer.setOnClickListener(new View.OnClickListener() {
      /**
       * To stop touches passing through the drawer to the background
       */
      @Override
      public void onClick(View v) {
        //Don't do anything
      }
    });
    // Starts non-clickable because the drawer starts closed.
    drawer.setClickable(false);

    // Tapping the spacer view closes the drawer.
    findViewById(R.id.spacer).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        drawer.animateClose();
        drawer.setClickable(false);
      }
    });

    Typeface fontLight = FontUtils.loadFont(FontUtils.Font.LIGHT, getAssets());
    View navigationDrawerContainer = drawer.findViewById(R.id.ProfileContainer);
    userName = (TextView) drawer.findViewById(R.id.UserNameText);
    userNumber = (TextView) drawer.findViewById(R.id.UserPhoneNumberText);
    userTitle = (TextView) drawer.findViewById(R.id.UserTitleText);
    userDepartment = (TextView) drawer.findViewById(R.id.UserDepartmentText);
    navigationDrawerContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens the user's contact page only when GOne user data exists, passing the user id as a
        // string.
        if (userAvailable()) {
          drawer.animateClose();
          drawer.setClickable(false);
          startActivity(Contact.makeIntent(Hub2.this, Integer.toString(gOne.getUser().getId())));
        }
      }
    });
    userName.setTypeface(fontLight);
    userNumber.setTypeface(fontLight);
    userTitle.setTypeface(fontLight);
    userDepartment.setTypeface(fontLight);

    View manualContainer = drawer.findViewById(R.id.ManualContainer);
    TextView manualText = (TextView) drawer.findViewById(R.id.userManualText);
    manualContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        drawer.animateClose();
        drawer.setClickable(false);
        startActivity(ManualActivity.makeIntent(Hub2.this));
        AnalyticsWrapper.trackEvent(Hub2.this, AnalyticsEvent.MENU_MANUAL, null);
      }
    });
    manualText.setTypeface(fontLight);

    View settingsContainer = drawer.findViewById(R.id.SettingsContainer);
    TextView settingsText = (TextView) drawer.findViewById(R.id.settingsText);
    settingsContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(Settings.makeIntent(Hub2.this));
      }
    });
    settingsText.setTypeface(fontLight);

    View contactTelenorContainer = drawer.findViewById(R.id.ContactTelenorContainer);
    TextView contactTelenorText = (TextView) drawer.findViewById(R.id.contactTelenorText);
    contactTelenorContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        drawer.animateClose();
        drawer.setClickable(false);
        startActivity(ContactTelenor.makeIntent(Hub2.this));
      }
    });
    contactTelenorText.setTypeface(fontLight);

    // Fills the profile header now, from cached gOne or, if that is absent, from the application's
    // username and MSISDN.
    updateNavigationDrawerProfile();

    View debugView = drawer.findViewById(R.id.DebugContainer);
    debugView.setVisibility(View.INVISIBLE);

    if (debugView.getVisibility() == View.VISIBLE) {

      // These buttons, which open the subscription select, claim, unclaim, create profile and call
      // overlay screens, are wired only when the debug container is visible.
      Button debugButton = (Button) drawer.findViewById(R.id.SelectSubs);
      debugButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent launchSelectActivity = new Intent(Hub2.this, SelectActivity.class);
          startActivity(launchSelectActivity);
        }
      });

      Button claimTestButton = (Button) drawer.findViewById(R.id.ClaimButton);
      claimTestButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent launchClaimActivity = new Intent(Hub2.this, MsisdnActivity.class);
          startActivity(launchClaimActivity);

        }
      });

      Button unclaimTestButton = (Button) drawer.findViewById(R.id.UnclaimButton);
      unclaimTestButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent launchUnclaimActivity = new Intent(Hub2.this, UnclaimActivity.class);
          startActivity(launchUnclaimActivity);
        }
      });

      Button createProfileTestButton = (Button) drawer.findViewById(R.id.CreateNewProfileButton);
      createProfileTestButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent launchCreateNewProfileActivity = new Intent(Hub2.this, CreateNewProfileActivity.class);
          startActivity(launchCreateNewProfileActivity);
        }
      });

      Button customActionsButton = (Button) drawer.findViewById(R.id.CustomActionButton);
      customActionsButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent launchCallOverlayActivity = new Intent(Hub2.this, CallOverlay.class);
          startActivity(launchCallOverlayActivity);

        }
      });
    }

    TextView version = (TextView) drawer.findViewById(R.id.versionTextView);
    version.setTypeface(fontLight);
    version.setText(Utils.getAppVersionString(this));

    View gdprButton = drawer.findViewById(R.id.gdprButton);
    gdprButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens the privacy page through openWebPage, which does nothing if no app can show it.
        openWebPage("https://www.operator.example/foretag/gdpr/");
      }
    });

    Button logoutButton = (Button) drawer.findViewById(R.id.LogoutButton);
    logoutButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The drawer is closed without animation before logout.
        drawer.close();
        AnalyticsWrapper.trackEvent(Hub2.this, AnalyticsEvent.MENU_LOG_OUT, null);
        getOneApplication().logout();
      }
    });
    logoutButton.setTypeface(fontLight);
  }

  public void openWebPage(String url) {
    Uri webpage = Uri.parse(url);
    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
    // resolveActivity returns null when no app can handle the link; nothing happens then, so
    // startActivity never throws ActivityNotFoundException here.
    if (intent.resolveActivity(getPackageManager()) != null) {
      startActivity(intent);
    }
  }

  private boolean userAvailable() {
    return (gOne != null && gOne.getUser() != null);
  }

  /**
   * Title and department rows are hidden when empty, so the header shows no blank lines. With no
   * user data, only name and number from the application are shown.
   */
  private void updateNavigationDrawerProfile() {
    if (userAvailable()) {
      userTitle.setVisibility(gOne.getUser().getTitleFromInfo().isEmpty() ? View.GONE : View.VISIBLE);
      userDepartment.setVisibility(gOne.getUser().getDepartment().isEmpty() ?
        View.GONE : View.VISIBLE);

      userName.setText(gOne.getUser().getName());
      userNumber.setText(gOne.getUser().getMobile());
      userTitle.setText(gOne.getUser().getTitleFromInfo());
      userDepartment.setText(gOne.getUser().getDepartment());
    } else {
      OneApplication oneApplication = getOneApplication();

      userTitle.setVisibility(View.GONE);
      userDepartment.setVisibility(View.GONE);

      userName.setText(oneApplication.getUsername());
      userNumber.setText(oneApplication.getMSISDN());
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.hub2, menu);

    // refreshItem and refreshImageView are inherited. Clicks on a custom action view do not reach
    // onOptionsItemSelected, so the same request is started here directly.
    refreshItem = menu.findItem(R.id.menu_refresh);
    refreshItem.setActionView(refreshImageView);
    refreshItem.getActionView().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        requestActionLoadHomeScreenData();
      }
    });

    return true;
  }

  private void setupConnectivityStatusView() {
    connectivityStatusTextView = (TextView) findViewById(R.id.ConnectivityStatusTextView);
    connectivityStatusTextView.setTypeface(FontUtils.loadFont(FontUtils.Font.LIGHT, getAssets()));
    connectivityStatusColorView = findViewById(R.id.ConnectivityStatusColorView);

    // -1 means nothing shown yet, so the first computed type other than -1 gets displayed.
    lastShownConnectivityType = -1;
  }

  private final View.OnClickListener statusViewOnClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Status editing opens only once home screen data exists.
      if (gOne != null) {
        startActivity(new Intent(Hub2.this, EditStatus.class));
      }
    }
  };

  private final ServicesView.ServicesViewOnClickListener servicesViewOnClickListener =
          new ServicesView.ServicesViewOnClickListener() {
            @Override
            public void onErrorRetryButtonClicked() {
              requestActionLoadHomeScreenData();
              // Shows the loading state straight away; handleResponse or the error handlers later
              // replace it.
              hub2Adapter.updateServices(Services.Type.LOADING, null);
            }

            @Override
            public void onServiceItemClicked(ServiceItem item) {
              switch (item) {
                case CALL_FORWARD:
                  startActivity(new Intent(Hub2.this, CallForward.class));
                  break;
                case EXTENDED_CLI:
                  startActivity(new Intent(Hub2.this, CLIActivity.class));
                  break;
                case IN_CALL_SERVICES:
                  startActivity(new Intent(Hub2.this, CallHandling.class));
                  break;
                case DIVERSIONS:
                  startActivity(new Intent(Hub2.this, DiversionActivity.class));
                  break;
                case PHONEBOOK:
                  startActivity(new Intent(Hub2.this, PhoneBook.class));
                  break;
                case GROUP_NUMBER_SERVICES:
                  startActivity(new Intent(Hub2.this, GroupNumber.class));
                  break;
                case VOICEMAIL:
                  AnalyticsWrapper.trackEvent(Hub2.this, AnalyticsEvent.VOICEMAIL_CALL, null);
                  // Starts the two-step countdown in shouldRequestNewGOne, so home screen data
                  // refreshes soon after the voicemail call.
                  calledVoiceMailTracker = 2;
                  launchCall("+46701740605");
                  break;
              }
            }
          };

  private PhoneStateListener stateListener = new PhoneStateListener() {

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
      // Both call and data changes can alter the banner, since 2G during a call counts as not
      // connected.
      showNetworkConnectivityAlert();
    }

    @Override
    public void onDataConnectionStateChanged(int state) {
      showNetworkConnectivityAlert();
    }
  };

  private BroadcastReceiver updateCallLogReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      Log.d("Hub2", "UpdateCallLogTask().execute()");
      // Reads the call log on a background thread, then hands the cursor to the adapter on the UI
      // thread.
      new UpdateCallLogTask().execute();
    }
  };

  private BroadcastReceiver checkOneXReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      Log.d("Hub2", "checkOneXReceiver");
      // Posted through handler so the dialog is shown in a later main-thread message rather than
      // inside onReceive.
      handler.post(new Runnable() {
        @Override
        public void run() {
          showTelenorOneXErrorDialog();
        }
      });
    }
  };

  private final DismissAlert dismissAlert = new DismissAlert();

  private final Runnable networkRecheck = new Runnable() {
    @Override
    public void run() {
      showNetworkConnectivityAlert();
    }
  };

  private void showNetworkConnectivityAlert() {
    final int newAlertType = getNetworkConnectivityAlertType();
    // Only changes are shown, so repeated listener callbacks with the same state do not replay the
    // banner or its dismiss timer.
    if (lastShownConnectivityType == newAlertType) {
      return;
    }

    lastShownConnectivityType = newAlertType;
    switch (newAlertType) {
      // The connected banner hides its text after 3000 ms; the 2G and not-connected cases cancel a
      // pending dismiss. For -1 no case matches, so the banner is left as it was while the stored type
      // still changes.
      case 0: // connected
        handler.post(new ShowAlert(getString(R.string.hub_connectivity_connected),
          getResources().getColor(R.color.connectivity_connected_color)));
        handler.removeCallbacks(dismissAlert);
        handler.postDelayed(dismissAlert, 3000);
        break;
      case 1: // 2G
        handler.post(new ShowAlert(getString(R.string.hub_connectivity_2g),
          getResources().getColor(R.color.connectivity_2g_color)));
        handler.removeCallbacks(dismissAlert);
        break;
      case 2: // not connected
        handler.post(new ShowAlert(getString(R.string.hub_connectivity_not_connected),
          getResources().getColor(R.color.connectivity_not_connected_color)));
        handler.removeCallbacks(dismissAlert);
        break;
    }
  }

  /**
   * @return 0 when connected, 1 on 2G, 2 when not connected and -1 when unknown
   */
  private int getNetworkConnectivityAlertType() {
    String networkClass = NetworkUtils.getNetworkClass(this);
    int connectionState = getConnectionState();
    int callState = getCallState();

    // Wi-Fi counts as connected whatever the mobile data state is.
    if (networkClass.equals("WIFI")) {
      return 0;
    }

    // Disconnected, connecting and suspended all break out to the final return of 2 (not
    // connected).
    switch (connectionState) {
      case TelephonyManager.DATA_DISCONNECTED:
      case TelephonyManager.DATA_CONNECTING:
      case TelephonyManager.DATA_SUSPENDED:
        break;
      case TelephonyManager.DATA_CONNECTED:
        if (networkClass.equals("2G")) {
          // Example: DATA_CONNECTED, class 2G and CALL_STATE_OFFHOOK give 2 (not connected); the
          // same without a call gives 1 (2G).
          if (callState == TelephonyManager.CALL_STATE_OFFHOOK) {
            return 2;
          }
          return 1;
        }
        // Mobile data reports connected but there is no network class. This schedules a recheck in
        // 2000 ms and reports not connected for now; the recheck repeats for as long as this state
        // persists.
        if (networkClass.equals("NO_NETWORK")) {
          // Check again shortly while no network is detected
          handler.removeCallbacks(networkRecheck);
          handler.postDelayed(networkRecheck, 2000);
          break;
        }
        return 0;
      default:
        // Any other data state is reported as unknown.
        return -1;
    }

    return 2;
  }

  private int getCallState() {
    TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    return tm.getCallState();
  }

  private int getConnectionState() {
    TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    return tm.getDataState();
  }

  /**
   * Sets the banner colour and text, and makes the text visible again if it had been hidden.
   */
  private final class ShowAlert implements Runnable {

    private int color;
    private String alert;

    public ShowAlert(String alert, int color) {
      this.alert = alert;
      this.color = color;
    }

    @Override
    public void run() {
      connectivityStatusColorView.setBackgroundColor(color);
      connectivityStatusTextView.setText(alert);
      if (connectivityStatusTextView.getVisibility() == View.GONE
        ||
        connectivityStatusColorView.getVisibility() == View.INVISIBLE) {
        connectivityStatusTextView.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Hides only the text; the colour view keeps its last colour.
   */
  private final class DismissAlert implements Runnable {

    @Override
    public void run() {
      connectivityStatusTextView.setVisibility(View.GONE);
    }
  }

  private String getPlatform() {
    return "android";
  }

  private void checkVersion() {
    startService(AppAPI.VersionCheck.getVersionCheckIntent(this, MThreadedOneService.class, Constants
      .getApiClientId(), getVersionName(), getPlatform()));
  }

  private String getVersionName() {
    String version = "";
    // Falls back to an empty string if the package lookup fails, then passes the result through
    // VersionCheckUtils.stripDots.
    try {
      version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return VersionCheckUtils.stripDots(version);
  }

  private final class UpdateCallLogTask extends AsyncTask<Void, Void, Cursor> {

    @Override
    protected Cursor doInBackground(Void... voids) {
      // The database query runs off the main thread; onPostExecute then runs on the UI thread and
      // passes the cursor to the adapter.
      return CallLogTable.getCallLog(Hub2.this);
    }

    @Override
    protected void onPostExecute(Cursor cursor) {
      hub2Adapter.updateHistory(cursor);
    }
  }
}
