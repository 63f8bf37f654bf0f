/*
 * Router for the success screen; its presenter uses only gotoLandingActivity, inherited from
 * ConnectIdBaseRouterImpl.
 */
package se.talrimex.one.v2.connectid.claim.auto;

import android.app.Activity;

import se.talrimex.one.v3.ConnectIdBaseRouterImpl;

public class SuccessRouterImpl extends ConnectIdBaseRouterImpl implements SuccessContract.Router {

    public SuccessRouterImpl(Activity activity) {
        super(activity);
    }

}
