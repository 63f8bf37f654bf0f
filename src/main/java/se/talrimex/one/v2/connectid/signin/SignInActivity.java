/*
 * Sets up the Connect login button with scopes, claims and locale parameters, then routes every
 * user action and every sign-in outcome to a SignInPresenter. The presenter is attached when its
 * constructor calls setPresenter, which also starts it. Sign-in results arrive two ways, through
 * the redirect URI in the starting intent and through onActivityResult, and both end in
 * onSignInSuccessful or onSignInFailed. The login button's own click listener is captured so that
 * other buttons can start the same login flow through signIn. While resumed, the activity also
 * listens for local app-version broadcasts and shows the matching dialog.
 */
package se.talrimex.one.v2.connectid.signin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telenor.connect.ConnectCallback;
import com.telenor.connect.ConnectSdk;
import com.telenor.connect.id.Claims;
import com.telenor.connect.ui.ConnectLoginButton;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import se.talrimex.one.R;
import se.talrimex.one.v2.util.VersionCheckUtils;
import se.talrimex.one.v3.ConnectIdBaseActivity;

public class SignInActivity extends ConnectIdBaseActivity implements SignInContract.View {

    private static final String TAG = SignInActivity.class.getSimpleName();
    private View.OnClickListener loginButtonOnClickListener;
    private SignInContract.Presenter presenter;

    @Override
    protected int getContentView() {
        return R.layout.v2_activity_sign_in;
    }
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ConnectLoginButton authorizeButton = (ConnectLoginButton) findViewById(R.id.connectLoginButton);
        authorizeButton.setLaunchCustomTabInNewTask(false);

        /* Login scope tokens request one or more tokens, separated by space. */
        authorizeButton.setLoginScopeTokens("profile openid phone email");

        // Requests the phone_number and email claims, which pair with the phone and email scopes
        // set above.
        Claims claims = new Claims("phone_number", "email");

        authorizeButton.setClaims(claims);

        /*
         * Optional parameters added to the login request: the UI language (Swedish or English)
         * and the acr value.
         */
        Map<String, String> loginParameters = new HashMap<>();
        // Only a Swedish device language gets "sv"; any other language, such as "de" or "en",
        // falls back to "en".
        loginParameters.put("ui_locales", Locale.getDefault().getLanguage().toLowerCase().equals("sv") ? "sv" : "en");
        loginParameters.put("acr_values", "2");

        authorizeButton.addLoginParameters(loginParameters);

        /*
        * Handles the redirect uri of the web login if the intent that started this activity
        * carries one.
        */
        ConnectCallback connectCallback = new ConnectCallback() {
            @Override
            public void onSuccess(@Nullable Object o) {
                presenter.onSignInSuccessful();
            }

            @Override
            public void onError(@Nullable Object o) {
                presenter.onSignInFailed();
            }
        };

        // If the intent carries a redirect from the web login, the callback reports its outcome to
        // the presenter as success or failure.
        ConnectSdk.handleRedirectUriCallIfPresent(getIntent(), connectCallback);
        // Stored so that signIn can start the button's login flow when other buttons are clicked,
        // without a click on the Connect button itself.
        loginButtonOnClickListener = authorizeButton.getOnClickListener();

        ((Button)findViewById(R.id.button1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onLoginButtonClicked();
            }
        });
        ((Button)findViewById(R.id.button2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onCreateAccountButtonClicked();
            }
        });
        ((TextView)findViewById(R.id.disclaimerTextView2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onBecomeCustomerButtonClicked();
            }
        });

        // The presenter's constructor calls back into setPresenter, so after this line the
        // presenter field is set and started; the click listeners above only read it when clicked.
        new SignInPresenter(new SignInRouterImpl(this), this);
    }

    @Override
    public void setPresenter(SignInContract.Presenter presenter) {
        this.presenter = presenter;
        presenter.start();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only logs whether the intent holds a valid redirect; the result does not change the
        // flow.
        if (ConnectSdk.hasValidRedirectUrlCall(getIntent())) {
            Log.d(TAG, "onResume: ConnectSdk.hasValidRedirectUrlCall true");
        } else {
            Log.d(TAG, "onResume: ConnectSdk.hasValidRedirectUrlCall false");
        }
        // Paired with the unregister in onPause, so version broadcasts are handled only while the
        // activity is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(versionCheckBroadcastReceiver, VersionCheckUtils.createIntentFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(versionCheckBroadcastReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including a cancelled activity, is treated as a failed
        // sign-in.
        if (resultCode == RESULT_OK) {
            presenter.onSignInSuccessful();
        } else {
            presenter.onSignInFailed();
        }
    }
    
    @Override
    public void signIn() {
        // Reuses the Connect login button's own click handling to start the login flow.
        loginButtonOnClickListener.onClick(null);
    }

    /**
     * Initialised with the instance, so it already exists when onResume first registers it.
     */
    private BroadcastReceiver versionCheckBroadcastReceiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions other than the two version actions match no case and are ignored.
            switch (intent.getAction()) {
                case "se.talrimex.one.common.INTENT_ACTION_APP_VERSION_WARNING":
                    showVersionWarningDialog();
                    break;
                case "se.talrimex.one.common.INTENT_ACTION_APP_VERSION_INACTIVE":
                    showVersionInactiveDialog();
                    break;
            }
        }
    };

    public static Intent makeIntent(Context context) {
        Intent intent = new Intent(context, SignInActivity.class);
        return intent;
    }
}
