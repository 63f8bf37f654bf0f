/*
 * Router for the birthdate screen; every navigation and dialog method comes from
 * ConnectIdBaseRouterImpl, bound to this activity.
 */
package se.talrimex.one.v2.connectid.claim.auto;

import android.app.Activity;

import se.talrimex.one.v3.ConnectIdBaseRouterImpl;

public class BirthdateRouterImpl extends ConnectIdBaseRouterImpl implements BirthdateContract.Router {

    public BirthdateRouterImpl(Activity activity) {
        super(activity);
    }

}
