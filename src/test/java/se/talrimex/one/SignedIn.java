package se.talrimex.one;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.telenor.connect.ConnectCallback;
import com.telenor.connect.ConnectSdk;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import se.talrimex.one.common.data.repository.AppStateRepository;
import se.talrimex.one.homescreen.Hub2;
import se.talrimex.one.v2.Injection;
import se.talrimex.one.v2.connectid.select.SelectActivity;
import se.talrimex.one.v2.connectid.signin.SignInActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The state after the seed user's first run: permissions granted, signed in (with the sign-in
 * stand-in's tokens), the number claimed on the server, selected, and onboarding seen.
 */
public final class SignedIn {

    static final String MSISDN = "46709876543";

    private SignedIn() {
    }

    /**
     * The way to the home screen of the seed user with two claimed numbers (1000002): log in from
     * the launcher and choose the first number.
     */
    static Hub2 homeOfFirstNumber(AppHost host) {
        AppHost.grantPermissions();
        AppHost.skipOnboarding();
        AppHost.signInAs("1000002", MSISDN, "cecilia@example.com");
        host.launch();
        host.waitForActivity(SignInActivity.class).findViewById(R.id.button1).performClick();
        SelectActivity select = host.waitForActivity(SelectActivity.class);
        RecyclerView numbers = (RecyclerView) select.findViewById(R.id.recyclerView1);
        host.waitFor(() -> numbers.getChildCount() > 0);
        numbers.getChildAt(0).performClick();
        select.findViewById(R.id.button1).performClick();
        return host.waitForActivity(Hub2.class);
    }

    /**
     * The home screen of the first number with its drawer open, for the screens the drawer opens.
     */
    static Hub2 openHubDrawer(AppHost host) {
        Hub2 hub = homeOfFirstNumber(host);
        shadowOf(hub).clickMenuItem(android.R.id.home);
        host.step();
        return hub;
    }

    /**
     * Sets the state up and starts the app from its launcher, which then shows the home screen.
     */
    public static Hub2 home(AppHost host) {
        setUp();
        host.launch();
        return host.waitForActivity(Hub2.class);
    }

    public static void setUp() {
        AppHost.grantPermissions();
        signIn();
        claim(AppHost.PHONE, "19800101");
        AppStateRepository state = Injection.provideAppStateRepository();
        state.setSelectedMsisdn(AppHost.PHONE);
        state.setOnboardingCompleted_1_8_0();
    }

    /**
     * What the login button does: authorize, then the redirect back to the app.
     */
    private static void signIn() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        ConnectSdk.authorize(activity);
        Intent redirect = shadowOf(activity).getNextStartedActivity();
        ConnectSdk.handleRedirectUriCallIfPresent(redirect, new ConnectCallback() {
            @Override
            public void onSuccess(Object successData) {
            }

            @Override
            public void onError(Object errorData) {
                throw new AssertionError("Sign-in refused: " + errorData);
            }
        });
    }

    private static void claim(String msisdn, String birthDate) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppHost.server().getBaseUrl()
                    + "idmanagement/claim/user/identified").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.setRequestProperty("token", ConnectSdk.getAccessToken());
            c.setRequestProperty("jwt", ConnectSdk.getIdToken().getSerializedSignedJwt());
            try (OutputStream out = c.getOutputStream()) {
                out.write(("connectId=" + AppHost.USER + "&msisdn=" + msisdn + "&birthDate=" + birthDate)
                        .getBytes(StandardCharsets.UTF_8));
            }
            if (c.getResponseCode() != 200) {
                throw new AssertionError("Claim refused: " + c.getResponseCode());
            }
            c.disconnect();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
