/*
 * Onboarding router that hands the activity to the shared base router, which supplies the
 * navigation, including the landing-screen route the presenter uses.
 */
package se.talrimex.one.v2.connectid.onboarding;

import android.app.Activity;

import se.talrimex.one.v3.ConnectIdBaseRouterImpl;

public class OnboardingRouterImpl extends ConnectIdBaseRouterImpl implements OnboardingContract.Router {

    public OnboardingRouterImpl(Activity activity) {
        super(activity);
    }

}
