/*
 * A plain stand-in for the Connect sign-in SDK's login button, so the app runs under Robolectric.
 * A real Button for layouts. Its click listener (getOnClickListener, also fired with a null view)
 * calls ConnectSdk.authorize for the activity hosting the button: the user that connect.user names
 * is signed in at the stand-in server and the hosting activity is started again with the redirect
 * intent, whose onCreate passes it to ConnectSdk.handleRedirectUriCallIfPresent. The scope, claims
 * and login parameters are kept but do not change the tokens.
 */
package com.telenor.connect.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.telenor.connect.ConnectSdk;
import com.telenor.connect.id.Claims;

import java.util.HashMap;
import java.util.Map;

public class ConnectLoginButton extends Button {

    private final Map<String, String> loginParameters = new HashMap<>();
    private String loginScopeTokens;
    private Claims claims;
    private boolean launchCustomTabInNewTask = true;

    private final OnClickListener loginClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ConnectSdk.authorize(getActivity());
        }
    };

    public ConnectLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(loginClickListener);
    }

    public OnClickListener getOnClickListener() {
        return loginClickListener;
    }

    public void setLaunchCustomTabInNewTask(boolean launchCustomTabInNewTask) {
        this.launchCustomTabInNewTask = launchCustomTabInNewTask;
    }

    public void setLoginScopeTokens(String loginScopeTokens) {
        this.loginScopeTokens = loginScopeTokens;
    }

    public void setClaims(Claims claims) {
        this.claims = claims;
    }

    public void addLoginParameters(Map<String, String> parameters) {
        loginParameters.putAll(parameters);
    }

    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        throw new IllegalStateException("ConnectLoginButton is not hosted by an Activity");
    }
}
