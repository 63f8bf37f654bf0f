/*
 * Permission-screen router that uses only the shared navigation of ConnectIdBaseRouterImpl for the
 * given activity.
 */
package se.talrimex.one.v2.connectid.permission;

import android.app.Activity;

import se.talrimex.one.v3.ConnectIdBaseRouterImpl;

public class PermissionsRouterImpl extends ConnectIdBaseRouterImpl implements PermissionsContract.Router{

    public PermissionsRouterImpl(Activity activity) { super(activity); }
}
