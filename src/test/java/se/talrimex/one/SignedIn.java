package se.talrimex.one;

import android.support.v7.widget.RecyclerView;

import se.talrimex.one.homescreen.Hub2;
import se.talrimex.one.v2.connectid.select.SelectActivity;
import se.talrimex.one.v2.connectid.signin.SignInActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The way to the home screen for the tests of the screens its drawer opens: the seed user with two
 * claimed numbers (1000002) logs in from the launcher, chooses the first number and gets Hub2 with
 * its drawer open.
 */
final class SignedIn {

    static final String MSISDN = "46709876543";

    private SignedIn() {
    }

    static Hub2 openHubDrawer(AppHost host) {
        AppHost.grantPermissions();
        AppHost.signInAs("1000002", MSISDN, "cecilia@example.com");
        host.launch();
        host.waitForActivity(SignInActivity.class).findViewById(R.id.button1).performClick();
        SelectActivity select = host.waitForActivity(SelectActivity.class);
        RecyclerView numbers = (RecyclerView) select.findViewById(R.id.recyclerView1);
        host.waitFor(() -> numbers.getChildCount() > 0);
        numbers.getChildAt(0).performClick();
        select.findViewById(R.id.button1).performClick();
        Hub2 hub = host.waitForActivity(Hub2.class);
        shadowOf(hub).clickMenuItem(android.R.id.home);
        host.step();
        return hub;
    }
}
