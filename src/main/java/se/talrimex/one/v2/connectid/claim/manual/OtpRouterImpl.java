/*
 * Router for the code-entry screen; all navigation, dialog and message behaviour comes from
 * ConnectIdBaseRouterImpl, bound to the given activity.
 */
package se.talrimex.one.v2.connectid.claim.manual;

import android.app.Activity;

import se.talrimex.one.v3.ConnectIdBaseRouterImpl;

public class OtpRouterImpl extends ConnectIdBaseRouterImpl
        implements OtpContract.Router {

    /**
     * Constructs a new instance of this class
     *
     * @param activity the activity into which will be used as context when creating dialogs etc.
     */
    public OtpRouterImpl(Activity activity) {
        super(activity);
    }
}
