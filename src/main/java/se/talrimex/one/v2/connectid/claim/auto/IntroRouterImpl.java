/*
 * Router for the intro screen; all its navigation, including the birthdate and manual-claim steps,
 * comes from ConnectIdBaseRouterImpl.
 */
package se.talrimex.one.v2.connectid.claim.auto;

import android.app.Activity;

import se.talrimex.one.v3.ConnectIdBaseRouterImpl;

public class IntroRouterImpl extends ConnectIdBaseRouterImpl implements IntroContract.Router {

    public IntroRouterImpl(Activity activity) {
        super(activity);
    }

}
