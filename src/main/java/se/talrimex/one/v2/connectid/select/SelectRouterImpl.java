/*
 * Adds navigation from the selection screen to the hub on top of the shared ConnectID router,
 * starting the hub in a fresh task.
 */
package se.talrimex.one.v2.connectid.select;

import android.app.Activity;
import android.content.Intent;

import se.talrimex.one.homescreen.Hub2;
import se.talrimex.one.v3.ConnectIdBaseRouterImpl;

public class SelectRouterImpl extends ConnectIdBaseRouterImpl implements SelectContract.Router{

    public SelectRouterImpl(Activity activity) {
        super(activity);
    }

    @Override
    public void gotoHubActivity() {
        Intent intent;
        intent = Hub2.makeIntent(activity);
        // NEW_TASK together with CLEAR_TASK empties the current task first, so Back from the hub
        // doesn't return to the selection screen or earlier screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        activity.startActivity(intent);
    }
}
