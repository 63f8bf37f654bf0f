/*
 * Keeps the candidate numbers and the current choice for the selection screen. start stores the
 * numbers and shows them with nothing selected and the confirm button off. Each row click turns
 * the button on and rebuilds the whole item list with that row marked. Confirming saves the chosen
 * number in AppStateRepository before routing to the hub, and logout signs out, then returns to
 * the landing screen.
 */
package se.talrimex.one.v2.connectid.select;

import java.util.ArrayList;
import java.util.List;

import se.talrimex.one.common.UseCaseHandler;
import se.talrimex.one.common.connectid.AuthenticationService;
import se.talrimex.one.common.data.repository.AppStateRepository;
import se.talrimex.one.common.data.repository.TaskRepository;
import se.talrimex.one.common.ui.Item;
import se.talrimex.one.v2.connectid.select.view.model.MsisdnViewModel;
import se.talrimex.one.v2.connectid.util.Utils;
import se.talrimex.one.v2.ui.MsisdnItem;

public class SelectPresenter implements SelectContract.Presenter {
    private final SelectContract.Router router;
    private final SelectContract.View view;
    private final UseCaseHandler useCaseHandler;
    private final TaskRepository taskRepository;
    private final AppStateRepository appStateRepository;
    private final AuthenticationService authenticationService;
    private List<Item> items;
    /**
     * Set only inside showMsisdns when a row index matches, so it stays null until the first row
     * click.
     */
    private String selectedMsisdn;
    private List<String> msisdns;

    public SelectPresenter(
            SelectContract.Router router,
            SelectContract.View view,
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
        view.setPresenter(this);
    }

    @Override
    public void start(List<String> possibleSelectableMsisdns) {
        view.setSelectMsisdnButtonEnabled(false);
        this.msisdns = possibleSelectableMsisdns;
        getMsisdns();
    }

    /**
     * Rebuilds every item from msisdns and marks the one at selectedIndex: with ["a","b","c"] and
     * 1, only the second item is selected and selectedMsisdn becomes "b"; with -1, no item is
     * marked and selectedMsisdn keeps its earlier value.
     */
    private void showMsisdns(int selectedIndex) {
        items = new ArrayList<>();
        for (int i = 0; i < msisdns.size(); i++) {
            items.add(new MsisdnItem(new MsisdnViewModel(
                    msisdns.get(i),
                    Utils.toDisplayFriendlyPhoneNumberString(msisdns.get(i)),
                    selectedIndex == i
            )));

            if (selectedIndex == i) {
                selectedMsisdn = msisdns.get(i);
            }
        }
        view.showItems(items);
    }

    @Override
    public void onMsisdnSelected() {
        // The choice is stored before navigating, so it is saved by the time the hub opens.
        appStateRepository.setSelectedMsisdn(selectedMsisdn);
        router.gotoHubActivity();
    }

    @Override
    public void onLogoutButtonClicked() {
        // The progress dialog stays up until the sign-out callback runs abort.
        router.showProgressDialog();
        authenticationService.logout(new AuthenticationService.LogoutListener() {
            @Override
            public void onSignedOut() {
                abort();
            }
        });
    }

    @Override
    public void onItemClicked(int position) {
        view.setSelectMsisdnButtonEnabled(true);
        // The button is turned on first, then the list is redrawn with the clicked position
        // marked.
        showMsisdns(position);
    }

    private void getMsisdns() {
        // -1 never equals a list index, so the first display has no selection.
        showMsisdns(-1);
    }

    private void abort() {
        router.dismissProgressDialog();
        router.gotoLandingActivity();
    }

    /**
     * The no-argument start from BasePresenter does nothing here; the activity calls start with
     * the number list instead.
     */
    @Override
    public void start() {
    }
}
