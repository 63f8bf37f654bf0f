/*
 * Shows a failed labeled-subscription request as a two-button message: retry calls the presenter's
 * start() again, and logout signs out and then reopens the landing screen. The message text is
 * chosen from the error's type.
 */
package se.talrimex.one.v2.landing;

import android.content.Context;
import android.view.View;

import se.talrimex.one.GlobalState;
import se.talrimex.one.R;
import se.talrimex.one.common.connectid.AuthenticationService;
import se.talrimex.one.common.data.rest.RestResponse;
import se.talrimex.one.common.data.rest.error.APIError;
import se.talrimex.one.common.data.rest.error.ConnectIdError;
import se.talrimex.one.v2.util.APIErrorUtils;
import se.talrimex.one.v3.ConnectIdBaseRouter;

/**
 * This state handler handles following cases
 * 1. RestResponse (get_label_list_task) was not Successful
 */
public class ErrorLandingStateHandler extends LandingStateHandler {

    private final AuthenticationService authenticationService;
    private final ConnectIdBaseRouter router;
    private final LandingPresenter presenter;
    /**
     * The failed response's error; its concrete class decides which text getDisplayFriendlyText
     * produces.
     */
    private final RestResponse.Error error;

    public ErrorLandingStateHandler(RestResponse.Error error,
                                    AuthenticationService authenticationService,
                                    LandingPresenter presenter,
                                    ConnectIdBaseRouter router) {
        this.error = error;
        this.authenticationService = authenticationService;
        this.presenter = presenter;
        this.router = router;
    }

    @Override
    public void handleState() {
        router.showMessage(getDisplayFriendlyText(),
                R.string.v2_connect_id_retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.start();
                    }
                },
                R.string.v2_connect_id_logout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shown before the asynchronous logout so the user sees progress; abort()
                        // dismisses it once onSignedOut fires.
                        router.showProgressDialog();
                        authenticationService.logout(new AuthenticationService.LogoutListener() {
                            @Override
                            public void onSignedOut() {
                                abort();
                            }
                        });
                    }
                });
    }

    /**
     * ConnectIdError is checked first and supplies its own text. An APIError is translated by
     * APIErrorUtils using the app context from GlobalState. Any other error, including null, gets
     * the generic error string.
     */
    private String getDisplayFriendlyText() {
        Context context = GlobalState.getContext();
        if (error instanceof ConnectIdError) {
            return error.toDisplayFriendlyText();
        } else if (error instanceof APIError) {
            return APIErrorUtils.getInstance(context).toDisplayFriendlyText((APIError) error);
        } else {
            return context.getString(R.string.v2_connect_id_error_text_generic);
        }
    }

    /**
     * Dismisses the dialog opened by the logout click before navigating, so it is not left over
     * the landing screen.
     */
    private void abort() {
        router.dismissProgressDialog();
        router.gotoLandingActivity();
    }
}
