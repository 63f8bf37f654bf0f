/*
 * Turns navigation and feedback requests from the connect-id screens into Android actions on the
 * single Activity passed to the constructor. Each goto method builds an Intent, usually with the
 * target screen's makeIntent factory, and starts it from that activity. The landing, sign-in,
 * onboarding and permissions routes add NEW_TASK and CLEAR_TASK, so the started screen becomes the
 * root of a fresh task and the previous back stack is discarded. Messages appear as non-cancelable
 * dialog fragments shown through the activity's support FragmentManager, and handleError picks the
 * message text by the error's runtime type. Some external apps are launched when installed;
 * otherwise their store page opens, in the Play Store app when present and in a browser when not.
 */
package se.talrimex.one.v3;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import java.util.List;

import se.talrimex.one.GlobalState;
import se.talrimex.one.R;
import se.talrimex.one.common.data.model.UserDetailData;
import se.talrimex.one.common.data.rest.RestResponse;
import se.talrimex.one.common.data.rest.error.APIError;
import se.talrimex.one.common.data.rest.error.ConnectIdError;
import se.talrimex.one.v2.connectid.claim.auto.BirthdateActivity;
import se.talrimex.one.v2.connectid.claim.auto.IntroActivity;
import se.talrimex.one.v2.connectid.claim.auto.SuccessActivity;
import se.talrimex.one.v2.connectid.claim.manual.MsisdnActivity;
import se.talrimex.one.v2.connectid.claim.manual.OtpActivity;
import se.talrimex.one.v2.connectid.error.ConnectIdError2DialogFragment;
import se.talrimex.one.v2.connectid.error.ConnectIdError3DialogFragment;
import se.talrimex.one.v2.connectid.error.ConnectIdErrorDialogFragment;
import se.talrimex.one.v2.connectid.onboarding.OnboardingActivity;
import se.talrimex.one.v2.connectid.permission.PermissionsActivity;
import se.talrimex.one.v2.connectid.select.SelectActivity;
import se.talrimex.one.v2.connectid.signin.SignInActivity;
import se.talrimex.one.v2.connectid.unclaim.UnclaimActivity;
import se.talrimex.one.v2.connectid.wrong.WrongActivity;
import se.talrimex.one.v2.landing.LandingActivity;
import se.talrimex.one.v2.util.APIErrorUtils;

public class ConnectIdBaseRouterImpl implements ConnectIdBaseRouter {

    private static final String TAG = ConnectIdBaseRouterImpl.class.getSimpleName();
    /**
     * Used as the Context for every Intent and as the starter of every screen; showMessage and
     * handleError also require it to be an AppCompatActivity, because getSupportFragmentManager
     * casts it.
     */
    protected final Activity activity;

    public ConnectIdBaseRouterImpl(Activity activity) {
        this.activity = activity;
    }

    private static final String LINK_URL = "https://www.talrimex.se/foretag/vaxel/app";

    @Override
    public void gotoLandingActivity() {
        Intent landingActivity = LandingActivity.makeIntent(activity);
        // CLEAR_TASK together with NEW_TASK removes every screen below the landing screen, so Back
        // from it leaves the app instead of returning into the connect-id flow.
        landingActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(landingActivity);
    }

    @Override
    public void gotoSelectActivity(List<UserDetailData.MSISDN> msisdns) {
        activity.startActivity(SelectActivity.makeIntent(activity, msisdns));
    }

    @Override
    public void gotoSignInActivity() {
        Intent signInActivity  = SignInActivity.makeIntent(activity);
        signInActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(signInActivity);
    }

    @Override
    public void gotoUnclaimActivity() {
        Intent unclaimActivity = new Intent(activity, UnclaimActivity.class);
        activity.startActivity(unclaimActivity);
    }

    @Override
    public void gotoWrongActivity(WrongActivity.Flavour flavour) {
        // A null flavour makes the call a no-op, so WrongActivity is never started without one.
        if (flavour == null) {
            return;
        }
        activity.startActivity(WrongActivity.makeIntent(activity, flavour));
    }

    @Override
    public void gotoAutoIntroActivity() {
        activity.startActivity(IntroActivity.makeIntent(activity));
    }

    @Override
    public void gotoAutoBirthdateActivity() {
        activity.startActivity(BirthdateActivity.makeIntent(activity));
    }

    @Override
    public void gotoAutoSuccessActivity() {
        activity.startActivity(SuccessActivity.makeIntent(activity));
    }

    @Override
    public void gotoManualMsisdnActivity(String msisdn) {
        activity.startActivity(MsisdnActivity.makeIntent(activity, msisdn));
    }

    @Override
    public void gotoManualOtpActivity(String msisdn, String otp) {
        activity.startActivity(OtpActivity.makeIntent(activity, msisdn, otp));
    }

    @Override
    public void gotoManualBirthdateActivity() {
        // Fully qualified because the auto-claim BirthdateActivity with the same simple name is
        // the one imported.
        activity.startActivity(se.talrimex.one.v2.connectid.claim.manual.BirthdateActivity.makeIntent(activity));
    }

    @Override
    public void gotoManualSuccessActivity() {
        activity.startActivity(se.talrimex.one.v2.connectid.claim.manual.SuccessActivity.makeIntent(activity));
    }

    @Override
    public void gotoBecomeCustomerLink() {
        Uri uri = Uri.parse(LINK_URL);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // resolveActivity returns null when no installed app can view the URI; skipping
        // startActivity in that case avoids ActivityNotFoundException, and the call then does
        // nothing visible.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    @Override
    public void gotoOnboardingActivity() {
        Intent intent = OnboardingActivity.makeIntent(activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    @Override
    public void gotoPermissionsActivity() {
        Intent intent = PermissionsActivity.makeIntent(activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    @Override
    public void gotoManualClaimStartActivity() {
        // The manual claim flow starts at the manual birthdate screen, so callers that only ask
        // for the start need no change if that first step changes.
        gotoManualBirthdateActivity();
    }

    @Override
    public void showProgressDialog() {
        // Only a ConnectIdBaseActivity owns a progress dialog; for any other activity type this
        // call, like dismissProgressDialog, is silently ignored.
        if (activity instanceof ConnectIdBaseActivity) {
            ((ConnectIdBaseActivity) activity).showProgressDialog();
        }
    }

    @Override
    public void dismissProgressDialog() {
        if (activity instanceof ConnectIdBaseActivity) {
            ((ConnectIdBaseActivity) activity).dismissProgressDialog();
        }
    }

    @Override
    public void showMessage(@StringRes int message) {
        DialogFragment dialogFragment
                = ConnectIdErrorDialogFragment.newInstance(message);
        // Non-cancelable, so Back or a tap outside the dialog cannot dismiss it; the user has to
        // use the dialog's own controls.
        dialogFragment.setCancelable(false);
        // show commits a fragment transaction, which throws IllegalStateException once the
        // activity has saved its state; catching it means the message is dropped and only logged
        // at debug level rather than crashing.
        try {
            dialogFragment.show(getSupportFragmentManager(), "ConnectIdErrorDialogFragment");
        } catch (IllegalStateException e) {
            Log.d(TAG, e.toString());
        }
    }

    @Override
    public void showMessage(String message) {
        DialogFragment dialogFragment
                = ConnectIdErrorDialogFragment.newInstance(message);
        dialogFragment.setCancelable(false);
        try {
            dialogFragment.show(getSupportFragmentManager(), "ConnectIdErrorDialogFragment");
        } catch (IllegalStateException e) {
            Log.d(TAG, e.toString());
        }
    }

    @Override
    public void gotoConsumerApp() {
        // When installed, the app is launched through its launch intent; otherwise its store page
        // is opened via launchGooglePlay.
        if (isConsumerAppInstalled()) {
            launchConsumerApp();
        } else {
            launchGooglePlay("se.talrimex.mytelenor");
        }
    }

    @Override
    public void gotoCorporateApp() {
        Uri uri = Uri.parse("https://www.talrimex.se/foretag/kommunikationsverktyg/");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Same guard as gotoBecomeCustomerLink: with no app able to view the page, nothing
        // happens.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    @Override
    public void gotoTelenorOneXApp() {
        if (isTelenorOneXAppInstalled()) {
            launchTelenorOneXApp();
        } else {
            launchGooglePlay("com.broadsoft.telenorconnect");
        }
    }

    @Override
    public boolean isConsumerAppInstalled() {
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed; flags
            // 0 asks for no extra details, so the call serves only as an existence check.
            activity.getPackageManager().getPackageInfo("se.talrimex.mytelenor", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean isCorporateAppInstalled() {
        return false;
    }

    @Override
    public boolean isTelenorOneXAppInstalled() {
        try {
            activity.getPackageManager().getPackageInfo("com.broadsoft.telenorconnect", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void launchConsumerApp() {
        // getLaunchIntentForPackage returns null when the package has no launchable activity, and
        // the call is then a no-op.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage("se.talrimex.mytelenor");
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    private void launchCorporateApp() {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.telenor.minasidor");
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    private void launchTelenorOneXApp() {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.broadsoft.telenorconnect");
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * Resolves every activity that can view a market: URI and, when one belongs to the Play Store
     * package, pins the intent to that exact component; with no match it falls back to the store's
     * web page.
     */
    private void launchGooglePlay(String packageName) {
        boolean marketFound = false;
        //find all applications able to handle our marketIntent
        final Uri marketUri = Uri.parse("market://details?id=" + packageName);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> otherApps = pm.queryIntentActivities(marketIntent, 0);
        for (ResolveInfo otherApp: otherApps) {
            //look for Google Play application
            if (otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {

                ActivityInfo otherAppActivity = otherApp.activityInfo;
                ComponentName componentName = new ComponentName(
                        otherAppActivity.applicationInfo.packageName,
                        otherAppActivity.name
                );
                //make sure it does NOT open in the stack of your activity
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                //task reparenting if needed
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                //if the Google Play was already open in a search result
                //this make sure it still go to the app page you requested
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                //this make sure only the Google Play app is allowed to
                //intercept the intent
                marketIntent.setComponent(componentName);
                activity.startActivity(marketIntent);
                marketFound = true;
                // Stops at the first Play Store activity, so at most one store screen is started.
                break;

            }
        }

        //if Google Play not installed on device, show in browser
        if (!marketFound) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            // Reached when no Play Store activity was found, including when the query returned an
            // empty list; the https page opens in whatever app handles web links.
            activity.startActivity(webIntent);
        }
    }

    @Override
    public void showMessage(String message, @StringRes int action1TextResId, View.OnClickListener
            action1Listener) {
        // The variable is typed as DialogFragment, so the cast is needed to reach
        // setAction1Listener on the one-action dialog.
        DialogFragment dialogFragment
                = ConnectIdError2DialogFragment.newInstance(message, action1TextResId);
        ((ConnectIdError2DialogFragment) dialogFragment).setAction1Listener(action1Listener);
        dialogFragment.setCancelable(false);
        try {
            dialogFragment.show(getSupportFragmentManager(), "ConnectIdError2DialogFragment");
        } catch (IllegalStateException e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * Same as the String variant, but the message is a string resource id.
     */
    @Override
    public void showMessage(@StringRes int message, @StringRes int action1TextResId, View
            .OnClickListener action1Listener) {
        DialogFragment dialogFragment
                = ConnectIdError2DialogFragment.newInstance(message, action1TextResId);
        ((ConnectIdError2DialogFragment) dialogFragment).setAction1Listener(action1Listener);
        dialogFragment.setCancelable(false);
        try {
            dialogFragment.show(getSupportFragmentManager(), "ConnectIdError2DialogFragment");
        } catch (IllegalStateException e) {
            Log.d(TAG, e.toString());
        }
    }

    @Override
    public void showMessage(
            String message,
            @StringRes int action1TextResId,
            View.OnClickListener action1Listener,
            @StringRes int action2TextResId,
            View.OnClickListener action2Listener
    ) {
        // Two-action dialog: both button labels are string resource ids, and each listener is
        // attached separately on the fragment object.
        DialogFragment dialogFragment
                = ConnectIdError3DialogFragment
                .newInstance(message, action1TextResId, action2TextResId);
        ConnectIdError3DialogFragment error3DialogFragment = (ConnectIdError3DialogFragment) dialogFragment;
        error3DialogFragment.setAction1Listener(action1Listener);
        error3DialogFragment.setAction2Listener(action2Listener);
        dialogFragment.setCancelable(false);
        try {
            dialogFragment.show(getSupportFragmentManager(), "ConnectIdError3DialogFragment");
        } catch (IllegalStateException e) {
            Log.d(TAG, e.toString());
        }
    }

    @Override
    public void showMessage(
            @StringRes int message,
            @StringRes int action1TextResId,
            View.OnClickListener action1Listener,
            @StringRes int action2TextResId,
            View.OnClickListener action2Listener
    ) {
        DialogFragment dialogFragment
                = ConnectIdError3DialogFragment
                .newInstance(message, action1TextResId, action2TextResId);
        ConnectIdError3DialogFragment error3DialogFragment = (ConnectIdError3DialogFragment) dialogFragment;
        error3DialogFragment.setAction1Listener(action1Listener);
        error3DialogFragment.setAction2Listener(action2Listener);
        dialogFragment.setCancelable(false);
        try {
            dialogFragment.show(getSupportFragmentManager(), "ConnectIdError3DialogFragment");
        } catch (IllegalStateException e) {
            Log.d(TAG, e.toString());
        }
    }

    @Override
    public void handleError(RestResponse.Error error) {
        // Order matters: ConnectIdError is tested first and supplies its own friendly text; an
        // APIError is turned into text by APIErrorUtils using the application context from
        // GlobalState. Any other error, including null since instanceof is false for null, shows
        // the generic string resource.
        if (error instanceof ConnectIdError) {
            showMessage(error.toDisplayFriendlyText());
        } else if (error instanceof APIError) {
            showMessage(APIErrorUtils.getInstance(
                    GlobalState.getContext()).toDisplayFriendlyText((APIError) error));
        } else {
            showMessage(R.string.v2_connect_id_error_text_generic);
        }
    }

    private FragmentManager getSupportFragmentManager() {
        // If the activity is not an AppCompatActivity, the resulting ClassCastException propagates
        // out of the showMessage methods, because they catch only IllegalStateException.
        return ((AppCompatActivity)activity).getSupportFragmentManager();
    }
}
