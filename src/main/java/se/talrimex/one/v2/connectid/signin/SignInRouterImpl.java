/*
 * Sign-in router that takes all of its navigation from ConnectIdBaseRouterImpl, bound to the given
 * activity.
 */
package se.talrimex.one.v2.connectid.signin;

import android.app.Activity;
import android.support.annotation.NonNull;

import se.talrimex.one.v3.ConnectIdBaseRouterImpl;

public class SignInRouterImpl extends ConnectIdBaseRouterImpl implements SignInContract.Router {

    public SignInRouterImpl(@NonNull Activity activity) {
        super(activity);
    }

}
