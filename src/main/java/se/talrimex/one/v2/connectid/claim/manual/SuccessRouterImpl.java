/*
 * Router for the success screen; all navigation, dialog and message behaviour comes from
 * ConnectIdBaseRouterImpl, bound to the given activity.
 */
package se.talrimex.one.v2.connectid.claim.manual;

import android.app.Activity;

import se.talrimex.one.v3.ConnectIdBaseRouterImpl;

public class SuccessRouterImpl extends ConnectIdBaseRouterImpl
        implements SuccessContract.Router {

    /**
     * Constructs a new instance of this class
     *
     * @param activity the activity into which will be used as context when creating dialogs etc.
     */
    public SuccessRouterImpl(Activity activity) {
        super(activity);
    }
}
