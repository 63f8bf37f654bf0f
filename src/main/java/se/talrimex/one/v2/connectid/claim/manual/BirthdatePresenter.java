/*
 * Holds the age choice and the picked birthdate for the birthdate screen, and decides which
 * controls the view shows. When continue is pressed it passes either a fixed date (if eighteen or
 * above) or the picked birthdate to phone number entry as a formatted string. Logout shows a
 * progress dialog, waits for the authentication service to report sign-out, then returns to the
 * landing screen.
 */
package se.talrimex.one.v2.connectid.claim.manual;

import java.util.Date;
import java.util.GregorianCalendar;

import se.talrimex.one.common.UseCaseHandler;
import se.talrimex.one.common.connectid.AuthenticationService;
import se.talrimex.one.common.data.repository.AppStateRepository;
import se.talrimex.one.common.data.repository.TaskRepository;
import se.talrimex.one.v2.connectid.util.Utils;

public class BirthdatePresenter implements BirthdateContract.Presenter {

    private final BirthdateContract.Router router;
    private final BirthdateContract.View view;
    private final UseCaseHandler useCaseHandler;
    private final AuthenticationService authenticationService;
    private final TaskRepository taskRepository;
    private final AppStateRepository appStateRepository;
    /**
     * Fixed date built once. It is sent in place of a real birthdate whenever the
     * eighteen-or-above box is checked.
     */
    private final Date eighteenOrAboveDate;

    private Date birthdate;
    private boolean eighteenOrAbove = true;

    public BirthdatePresenter(
            BirthdateContract.Router router,
            BirthdateContract.View view,
            UseCaseHandler useCaseHandler,
            TaskRepository taskRepository,
            AppStateRepository appStateRepository,
            AuthenticationService authenticationService
    ) {
        this.router = router;
        this.view = view;
        this.useCaseHandler = useCaseHandler;
        this.taskRepository = taskRepository;
        this.appStateRepository = appStateRepository;
        this.authenticationService = authenticationService;
        this.eighteenOrAboveDate = new GregorianCalendar(1976, 1, 29).getTime();

        // Must stay last, because the view's setPresenter calls start, and start uses the view and
        // the fields assigned above.
        view.setPresenter(this);
    }

    @Override
    public void start() {

        view.setContinueButtonEnabled(eighteenOrAbove);
        view.setBirthdateViewEnabled(!eighteenOrAbove);
    }

    @Override
    public void onBirthdateChanged(Date birthdate) {
        this.birthdate = birthdate;

        // Any picked date makes continue available; the date itself is not checked here.
        view.setContinueButtonEnabled(true);
    }

    @Override
    public void onContinueButtonClicked() {

        // In the under-eighteen state, continue stays invisible until a date arrives, so an
        // invisible button takes no clicks and birthdate is already set when this runs.
        router.gotoManualMsisdnActivity(Utils.toTelenorAPIBirthdateString(eighteenOrAbove ? eighteenOrAboveDate : birthdate));
    }

    @Override
    public void onLogoutButtonClicked() {

        router.showProgressDialog();

        authenticationService.logout(new AuthenticationService.LogoutListener() {
            @Override
            public void onSignedOut() {
                abort();
            }
        });
    }

    @Override
    public void onEighteenOrAboveSet() {

        eighteenOrAbove = true;

        view.setContinueButtonEnabled(true);
        view.setBirthdateViewEnabled(false);
    }

    @Override
    public void onUnderEighteenSet() {

        eighteenOrAbove = false;

        // Continue stays off after switching to under eighteen until a date has been picked. A
        // date picked earlier is kept, so switching back and forth does not lose it.
        view.setContinueButtonEnabled(birthdate != null);
        view.setBirthdateViewEnabled(true);
    }

    private void abort() {

        router.dismissProgressDialog();

        router.gotoLandingActivity();
    }
}
