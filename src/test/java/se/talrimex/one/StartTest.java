/*
 * Launches the app with no permissions granted and waits for the permissions screen, the screen
 * expected first in that state.
 */
package se.talrimex.one;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.talrimex.one.v2.connectid.permission.PermissionsActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withoutPermissionsTheAppAsksForThem() {
        AppHost host = new AppHost();
        host.launch();
        host.waitForActivity(PermissionsActivity.class);
    }
}
