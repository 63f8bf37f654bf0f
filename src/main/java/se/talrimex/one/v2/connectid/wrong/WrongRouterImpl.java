/*
 * A router that adds nothing of its own; all navigation and install checks come from
 * ConnectIdBaseRouterImpl.
 */
package se.talrimex.one.v2.connectid.wrong;

import android.app.Activity;

import se.talrimex.one.v3.ConnectIdBaseRouterImpl;

public class WrongRouterImpl extends ConnectIdBaseRouterImpl implements WrongContract.Router {


    public WrongRouterImpl(Activity activity) {
        super(activity);
    }

}
