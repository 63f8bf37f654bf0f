/*
 * Tests the app's start-up paths as a user meets them: launching, the permission screen,
 * onboarding, Connect ID sign-in, number selection, the server's version check and logging out.
 * Each test builds a fresh AppHost, drives the screens with ConnectIdSteps, and checks which
 * activity comes to the top, which dialogs show and which requests the server logged. The version
 * check's answers are switched by system properties that tearDown clears after each test so they
 * cannot leak into the next one. Version dialogs are found among Robolectric's shown dialogs by
 * their title, by still showing, and by belonging to the activity now on top.
 */
package se.talrimex.one.v2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.android.gms.wearable.DataApi;
import com.telenor.connect.ConnectSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import se.talrimex.one.AppHost;
import se.talrimex.one.R;
import se.talrimex.one.homescreen.Hub2;
import se.talrimex.one.v2.connectid.claim.auto.IntroActivity;
import se.talrimex.one.v2.connectid.onboarding.OnboardingActivity;
import se.talrimex.one.v2.connectid.permission.PermissionsActivity;
import se.talrimex.one.v2.connectid.signin.SignInActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.talrimex.one.v2.ConnectIdSteps.click;
import static se.talrimex.one.v2.ConnectIdSteps.dialogMessage;
import static se.talrimex.one.v2.ConnectIdSteps.pickNumber;
import static se.talrimex.one.v2.ConnectIdSteps.signIn;
import static se.talrimex.one.v2.ConnectIdSteps.text;

/**
 * Start and routing, version check, permissions, sign in, onboarding, log out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * Runs after every test, failed or not, so a property one test set never changes the server's
     * answers in another.
     */
    @After
    public void tearDown() {
        System.clearProperty("server.versionActive");
        System.clearProperty("server.versionWarning");
    }

    @Test
    public void startRoutesASignedInUserWithoutClaimsToTheAutoClaim() {
        AppHost host = new AppHost();
        signIn(host);

        IntroActivity intro = host.waitForActivity(IntroActivity.class);
        // The number arrives after the intro starts, so the test polls until it shows in national
        // format.
        host.waitFor(() -> text(intro, R.id.textView3).equals("0701-234 567"));
        List<String> requests = AppHost.server().requests();
        // The user lookup answers 404 while the subscription exists, the pair of answers after
        // which the intro of the auto claim is expected.
        assertTrue(requests.toString(), requests.contains("GET /c/users/default -> 404"));
        assertTrue(requests.toString(), requests.contains("GET /c/customer/information/subscription/46701234567/exist -> 200"));
    }

    @Test
    public void anInactiveVersionShowsTheUpdateDialogOnTheHomeScreen() {
        // Set before the host is built, so even the first version check gets the inactive answer.
        System.setProperty("server.versionActive", "false");
        AppHost host = new AppHost();
        // Signs in a different user, whose sign-in leads to the number selection screen; its first
        // row is picked.
        AppHost.signInAs("1000002", "46709876543", "cecilia@example.com");
        signIn(host);
        pickNumber(host, 0);

        Hub2 hub = host.waitForActivity(Hub2.class);
        host.waitFor(() -> versionDialog(host, R.string.versioncheck_mandatory_upgrade_title) != null);
        assertTrue(versionChecks() > 0);
        // The positive button takes the user to update: the home screen finishes and the last
        // outside intent is a VIEW intent.
        versionDialog(host, R.string.versioncheck_mandatory_upgrade_title).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor(() -> hub.isFinishing());
        assertEquals(Intent.ACTION_VIEW, host.external.get(host.external.size() - 1).getAction());
    }

    @Test
    public void theVersionWarningShowsOnceADayWhenTheAppComesToTheForeground() {
        AppHost host = new AppHost();
        AppHost.grantPermissions();
        AppHost.skipOnboarding();
        host.launch();
        host.waitForActivity(SignInActivity.class);
        // Waits for the launch's own version check, so the warning switched on next only reaches
        // later checks.
        host.waitFor(() -> versionChecks() > 0);

        System.setProperty("server.versionWarning", "true");
        host.leaveAndReturn();
        host.waitFor(() -> versionDialog(host, R.string.versioncheck_optional_upgrade_title) != null);
        // The negative button dismisses the warning without leaving the sign-in screen.
        versionDialog(host, R.string.versioncheck_optional_upgrade_title).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        long checks = versionChecks();
        host.leaveAndReturn();
        // A second return within the same day still checks the version, yet must show no warning
        // again.
        host.waitFor(() -> versionChecks() > checks);
        // Settling lets any pending work finish before the absence of the dialog is asserted.
        host.settle();
        assertNull(versionDialog(host, R.string.versioncheck_optional_upgrade_title));
        assertTrue(host.top() instanceof SignInActivity);
    }

    private static long versionChecks() {
        // Counts only successful checks logged with this exact path.
        return AppHost.server().requests().stream().filter(r -> r.equals("GET /c/versioncheck/one-android/1.80/android -> 200")).count();
    }

    @Test
    public void permissionsAreAskedUntilGranted() {
        AppHost host = new AppHost();
        AppHost.skipOnboarding();
        host.launch();

        PermissionsActivity permissions = host.waitForActivity(PermissionsActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
        // The permissions are asked for in one request, in this order.
        assertEquals(Arrays.asList(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS), Arrays.asList(request.requestedPermissions));
        // The second permission, READ_PHONE_STATE, is denied, which brings the permission screen
        // back.
        int[] denied = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);

        PermissionsActivity askedAgain = host.waitForActivity(PermissionsActivity.class);
        // waitForActivity may still return the old screen, so the test waits until a new instance
        // is on top.
        host.waitFor(() -> askedAgain != permissions);
        request = shadowOf(askedAgain).getLastRequestedPermission();
        // The grant is given to the app first, so its own permission checks agree with the results
        // reported next.
        AppHost.grantPermissions();
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        askedAgain.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        host.waitForActivity(SignInActivity.class);
    }

    @Test
    public void signInFailsWithAMessageThenSignsIn() {
        AppHost host = new AppHost();
        // With no sign-in user set, sign-in fails with the generic message and leaves no access
        // token.
        System.clearProperty("connect.user");
        signIn(host);
        host.waitFor(() -> getString(R.string.v2_connect_id_error_text_generic).equals(dialogMessage()));
        assertNull(ConnectSdk.getAccessToken());

        AppHost.signInAs(AppHost.USER, AppHost.PHONE, "anna@example.com");
        // Once a user is named, the top screen's second button tries again and reaches the intro.
        click(host.top(), R.id.button2);
        host.waitForActivity(IntroActivity.class);
        assertEquals(AppHost.USER, ConnectSdk.getIdToken().getSubject());
        assertEquals(AppHost.PHONE, ConnectSdk.getIdToken().getPhoneNumber());
    }

    @Test
    public void onboardingShowsItsPagesOnceOnTheFirstStart() {
        AppHost host = new AppHost();
        AppHost.grantPermissions();
        host.launch();

        OnboardingActivity onboarding = host.waitForActivity(OnboardingActivity.class);
        View close = onboarding.findViewById(R.id.closeButton);
        ViewPager pages = onboarding.findViewById(R.id.viewPager);
        assertEquals(View.INVISIBLE, close.getVisibility());
        // Three pages; the close button stays invisible until the last one, index 2, is current.
        assertEquals(3, pages.getAdapter().getCount());
        pages.setCurrentItem(2);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        host.waitForActivity(SignInActivity.class);

        // A second launch goes straight to sign-in because onboarding was already seen.
        host.launch();
        host.waitForActivity(SignInActivity.class);
    }

    @Test
    public void logoutFromTheDrawerForgetsTheUserAndStartsOver() {
        // Clears recorded data items and deletions, so the checks below see only this test's
        // logout.
        DataApi.reset();
        AppHost host = new AppHost();
        AppHost.signInAs("1000002", "46709876543", "cecilia@example.com");
        signIn(host);
        // Picks the second number on the selection screen.
        pickNumber(host, 1);
        Hub2 hub = host.waitForActivity(Hub2.class);

        click(hub, R.id.LogoutButton);
        // Two seconds on the main looper run the delayed steps of logging out.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        host.waitForActivity(SignInActivity.class);
        // Logging out deletes the /user data item, drops the access token and forgets the selected
        // number.
        host.waitFor(() -> DataApi.getDeletedPaths().contains("/user"));
        assertFalse(DataApi.getDataItems().containsKey("/user"));
        assertNull(ConnectSdk.getAccessToken());
        assertNull(Injection.provideAppStateRepository().getSelectedMsisdn());
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * The version dialog with the title that the top screen shows, or null.
     */
    private static AlertDialog versionDialog(AppHost host, int title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && isOn(dialog, host.top()) && isVersionDialog(dialog, title)) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static boolean isOn(Dialog dialog, Activity activity) {
        Context context = dialog.getContext();
        // Follows the chain of ContextWrappers around the dialog's context until it reaches the
        // activity or a context that wraps nothing; any other result means the dialog belongs
        // elsewhere.
        while (context instanceof ContextWrapper && context != activity) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == activity;
    }

    private static boolean isVersionDialog(Dialog dialog, int title) {
        // ProgressDialog is an AlertDialog too, so it is excluded; the title is a CharSequence and
        // is compared through String.valueOf.
        return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)
                && getString(title).equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()));
    }
}
