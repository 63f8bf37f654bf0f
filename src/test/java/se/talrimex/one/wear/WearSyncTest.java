/*
 * Follows the user data the app writes for a watch: DataApi, read statically here, holds a "/user"
 * map with the msisdn, access token and ID token JWT. The AlarmManager shadow shows the refresh
 * alarm, set five minutes before the access token expires. Firing that alarm must refresh the
 * token, sync it again and set the next alarm. Logout must delete "/user" and leave no alarm.
 */
package se.talrimex.one.wear;

import android.app.AlarmManager;
import android.content.Context;

import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.telenor.connect.ConnectSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import se.talrimex.one.AppHost;
import se.talrimex.one.R;
import se.talrimex.one.homescreen.Hub2;
import se.talrimex.one.homescreen.HubFlow;
import se.talrimex.one.v2.connectid.signin.SignInActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WearSyncTest {

    /**
     * 300,000 ms, the lead by which the refresh alarm precedes the access token's expiry.
     */
    private static final long FIVE_MINUTES = 5 * 60000L;

    @Test
    public void theWatchHasTheSignedInUserKeepsItFreshAndLosesItAtLogout() {
        // DataApi's items are process-wide, so they are emptied before the test.
        DataApi.reset();
        AppHost host = new AppHost();
        HubFlow.openHub(host);

        // The user opens the app again: signed in with a number chosen, the watch gets the user.
        host.launch();
        Hub2 hub = host.waitForActivity(Hub2.class);
        host.waitFor(() -> DataApi.getDataItems().containsKey("/user"));
        DataMap user = DataApi.getDataItems().get("/user");
        assertEquals(AppHost.PHONE, user.getString("msisdn"));
        assertEquals(ConnectSdk.getAccessToken(), user.getString("accessToken"));
        assertEquals(ConnectSdk.getIdToken().getSerializedSignedJwt(), user.getString("jwt"));

        // Five minutes before the token runs out the alarm refreshes it and syncs the new one.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        long expiry = ConnectSdk.getAccessTokenExpirationTime().getTime();
        assertEquals(expiry - FIVE_MINUTES, alarm.getTriggerAtMs());
        // Tokens carry their expiry in whole seconds: let one pass so that the new token's differs.
        host.waitFor(() -> System.currentTimeMillis() >= expiry - 3600000L + 1000L);
        String oldToken = user.getString("accessToken");
        alarms.fireAlarm(alarm);
        // The refresh shows once the synced token differs from the one saved before firing.
        host.waitFor(() -> !oldToken.equals(DataApi.getDataItems().get("/user").getString("accessToken")));
        assertEquals(ConnectSdk.getAccessToken(), DataApi.getDataItems().get("/user").getString("accessToken"));
        assertEquals(ConnectSdk.getAccessTokenExpirationTime().getTime() - FIVE_MINUTES,
                alarms.peekNextScheduledAlarm().getTriggerAtMs());

        hub.findViewById(R.id.LogoutButton).performClick();
        // Idling for two seconds lets the logout complete.
        HubFlow.idle(host, 2000);
        host.waitForActivity(SignInActivity.class);
        host.waitFor(() -> DataApi.getDataItems().isEmpty());
        // The latest deletion is "/user", and no refresh alarm stays set.
        assertEquals("/user", DataApi.getDeletedPaths().get(DataApi.getDeletedPaths().size() - 1));
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
