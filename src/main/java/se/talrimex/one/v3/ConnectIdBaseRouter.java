/*
 * Declares the navigation and feedback actions that connect-flow presenters call, so they can work
 * without knowing the activity. It covers checks for which companion apps are installed, error
 * handling, the progress dialog, short messages and moves to each flow screen or other app.
 */
package se.talrimex.one.v3;

import android.view.View;

import java.util.List;

import se.talrimex.one.common.BaseRouter;
import se.talrimex.one.common.data.model.UserDetailData;
import se.talrimex.one.common.data.rest.RestResponse;
import se.talrimex.one.v2.connectid.wrong.WrongActivity;

public interface ConnectIdBaseRouter extends BaseRouter{

    boolean isConsumerAppInstalled();

    boolean isCorporateAppInstalled();

    boolean isTelenorOneXAppInstalled();

    /**
     * Takes the error object from a REST response, so each implementer decides how failures are
     * shown.
     */
    void handleError(RestResponse.Error error);

    /**
     * These match the progress dialog pair in ConnectIdBaseActivity, which an activity can use to
     * implement them.
     */
    void showProgressDialog();

    void dismissProgressDialog();

    /**
     * Each message is given as text or as an int, with up to two action labels, each paired with
     * its own click listener.
     */
    void showMessage(String message);

    void showMessage(String message, int actionText, View.OnClickListener onClickListener);

    void showMessage(String message, int actionText, View.OnClickListener onClickListener, int altActionText, View.OnClickListener altOnClickListener);

    void showMessage(int message);

    void showMessage(int message, int actionText, View.OnClickListener onClickListener);

    void showMessage(int message, int actionText, View.OnClickListener onClickListener, int altActionText, View.OnClickListener altOnClickListener);

    void gotoOnboardingActivity();

    void gotoAutoIntroActivity();

    void gotoManualClaimStartActivity();

    void gotoManualMsisdnActivity(String propositionId);

    void gotoManualBirthdateActivity();

    /**
     * The parameter values are passed through as they are, and each implementer decides how to use
     * them.
     */
    void gotoManualOtpActivity(String propositionId, String format);

    void gotoPermissionsActivity();

    void gotoAutoSuccessActivity();

    void gotoManualSuccessActivity();

    void gotoWrongActivity(WrongActivity.Flavour flavour);

    void gotoTelenorOneXApp();

    void gotoSignInActivity();

    void gotoBecomeCustomerLink();

    void gotoUnclaimActivity();

    void gotoAutoBirthdateActivity();

    /**
     * Carries the numbers to choose from to the selection screen, where each one is shown as a
     * MsisdnItem row.
     */
    void gotoSelectActivity(List<UserDetailData.MSISDN> msisdnList);

    void gotoLandingActivity();

    void gotoCorporateApp();

    void gotoConsumerApp();
}
