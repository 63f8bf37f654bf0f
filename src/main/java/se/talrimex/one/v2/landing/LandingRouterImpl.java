/*
 * Adds hub navigation to the base router; the hub opens with new-task and clear-task flags, so it
 * replaces the existing task and back does not return to landing.
 */
package se.talrimex.one.v2.landing;

import android.app.Activity;
import android.content.Intent;

import se.talrimex.one.homescreen.Hub2;
import se.talrimex.one.v3.ConnectIdBaseRouterImpl;

public class LandingRouterImpl extends ConnectIdBaseRouterImpl implements LandingContract.Router {

    public LandingRouterImpl(Activity activity) {
        super(activity);
    }

    @Override
    public void gotoHubActivity() {
        Intent intent = Hub2.makeIntent(activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }
}
