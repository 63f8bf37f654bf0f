/*
 * Binds the phone number screen's router contract to the shared ConnectIdBaseRouterImpl navigation
 * for the given activity.
 */
package se.talrimex.one.v2.connectid.claim.manual;

import android.app.Activity;

import se.talrimex.one.v3.ConnectIdBaseRouterImpl;

public class MsisdnRouterImpl extends ConnectIdBaseRouterImpl implements MsisdnContract.Router {

    public MsisdnRouterImpl(Activity activity) {
        super(activity);
    }
}
