/*
 * Sends the phone to ringing and then to idle, checks the intent each state starts for
 * NumberPresentationService, and lets the app settle. It then checks that no window views were
 * added and that no phonebook request was made.
 */
package se.talrimex.one.incall;

import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.talrimex.one.AppHost;
import se.talrimex.one.NumberPresentationService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The caller-name presentation is joined to the phone's state but kept off by its own switch:
 * a ringing call hands the number to the service, which shows nothing and asks the server nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class CallerNameTest {

    @Test
    public void aRingingCallReachesTheCallerNameServiceWhichStaysOff() {
        AppHost host = new AppHost();

        Phone.state(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        Intent ringing = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        // The ringing intent names the service by class and carries the incoming number under
        // EXTRA_INCOMING_NUMBER.
        assertEquals(NumberPresentationService.class.getName(), ringing.getComponent().getClassName());
        assertEquals("46701230005", ringing.getStringExtra("EXTRA_INCOMING_NUMBER"));
        host.step();

        Phone.state(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        Intent idle = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        assertEquals(NumberPresentationService.class.getName(), idle.getComponent().getClassName());
        // The idle intent goes to the same service and carries EXTRA_FINISH set to true.
        assertTrue(idle.getBooleanExtra("EXTRA_FINISH", false));
        host.settle();

        // Nothing was added as a window view and no phonebook lookup reached the server, though
        // the number was handed over.
        assertTrue(Phone.windowViews().isEmpty());
        assertFalse(AppHost.server().requests().stream().anyMatch(r -> r.contains("phonebook")));
    }
}
