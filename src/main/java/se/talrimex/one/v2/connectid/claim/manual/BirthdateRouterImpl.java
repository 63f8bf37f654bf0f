/*
 * Binds the birthdate screen's router contract to the shared ConnectIdBaseRouterImpl navigation
 * for the given activity.
 */
package se.talrimex.one.v2.connectid.claim.manual;

import android.app.Activity;

import se.talrimex.one.v3.ConnectIdBaseRouterImpl;

public class BirthdateRouterImpl extends ConnectIdBaseRouterImpl implements BirthdateContract.Router {

    public BirthdateRouterImpl(Activity activity) {
        super(activity);
    }
}
