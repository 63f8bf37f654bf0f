/*
 * Shows a list of group numbers and lets the user open one and log in or out of it. start shows
 * any cached lite list at once, then refreshes it from the network; otherwise it blocks on the
 * first fetch. The arrays groupnumbers, viewStates and fsms are parallel, indexed by list
 * position, and are rebuilt together each time a list arrives. Tapping a LITE or ERROR row loads
 * its details, assigns a role-based view state and creates the row's state machine. Login and
 * logout buttons then go through that machine, which receives this presenter as its listener,
 * while login and logout send the requests and feed each result back to the machine.
 */
package se.talrimex.one.v2.groupnumber;

import android.util.Log;

import java.util.List;

import se.talrimex.one.R;
import se.talrimex.one.common.ResultCallback;
import se.talrimex.one.common.UseCase;
import se.talrimex.one.common.UseCaseHandler;
import se.talrimex.one.common.data.ResponseRepository;
import se.talrimex.one.common.data.UserRepository;
import se.talrimex.one.common.data.model.Groupnumber;
import se.talrimex.one.common.ui.Item;
import se.talrimex.one.common.util.JsonUtils;
import se.talrimex.one.v2.data.impl.ResponseRepositoryImpl;
import se.talrimex.one.v2.groupnumber.domain.model.GroupnumberDM;
import se.talrimex.one.v2.groupnumber.domain.model.GroupnumberDM.Role;
import se.talrimex.one.v2.groupnumber.domain.usecase.GetGroupnumberTask;
import se.talrimex.one.v2.groupnumber.domain.usecase.GetGroupnumbersLiteTask;
import se.talrimex.one.v2.groupnumber.domain.usecase.LoginGroupnumberTask;
import se.talrimex.one.v2.groupnumber.domain.usecase.LogoutGroupnumberTask;
import se.talrimex.one.v2.groupnumber.view.model.GroupnumberItem;
import se.talrimex.one.v2.groupnumber.view.model.GroupnumberVM;
import se.talrimex.one.v2.groupnumber.view.model.GroupnumberVM.ViewState;

public class GroupnumberPresenter implements GroupnumberContract.Presenter,
        GroupnumberFSM.Listener {
    private static final String TAG = "GroupnumberPresenter";

    private final UseCaseHandler useCaseHandler;
    private final GroupnumberContract.View view;
    private final GroupnumberContract.Router router;

    private final ResponseRepository responseRepository;
    private final UserRepository userRepository;

    private final GetGroupnumbersLiteTask getGroupnumbersLiteTask;
    private final GetGroupnumberTask getGroupnumberTask;
    private final LoginGroupnumberTask loginGroupnumberTask;
    private final LogoutGroupnumberTask logoutGroupnumberTask;

    private GroupnumberDM[] groupnumbers; //Depending on a nature of their ViewState they may be visualized either in lite or detailed mode
    /**
     * One entry per row of groupnumbers, same index; every row starts as LITE when a list is
     * loaded.
     */
    private ViewState[] viewStates;

    /**
     * One slot per row, left null until the row's details load successfully, so the login and
     * logout buttons and onUserResponse need a loaded row.
     */
    private GroupnumberFSM[] fsms;

    public GroupnumberPresenter(UseCaseHandler useCaseHandler, GroupnumberContract.View view, GroupnumberContract.Router router, ResponseRepository responseRepository, UserRepository userRepository, GetGroupnumbersLiteTask getGroupnumbersLiteTask, GetGroupnumberTask getGroupnumberTask, LoginGroupnumberTask loginGroupnumberTask, LogoutGroupnumberTask logoutGroupnumberTask) {
        this.useCaseHandler = useCaseHandler;
        this.view = view;
        this.router = router;

        this.responseRepository = responseRepository;
        this.userRepository = userRepository;

        this.getGroupnumbersLiteTask = getGroupnumbersLiteTask;
        this.getGroupnumberTask = getGroupnumberTask;
        this.loginGroupnumberTask = loginGroupnumberTask;
        this.logoutGroupnumberTask = logoutGroupnumberTask;

        // Registers this presenter with the view so the view can report clicks back to it.
        view.setPresenter(this);
    }

    @Override
    public void start() {
        // The cached lite response is keyed by task, the literal "default" and the user's msisdn;
        // null means nothing is cached for this user.
        String cachedData = responseRepository.get(ResponseRepositoryImpl.Get_Groupnumbers_Lite.getInstance(), "default", userRepository.getMsisdn());
        if (cachedData != null) {
            showCachedGroupnumbers(cachedData);
            showNonBlockingLoadingIndicator();
            // The refresh replaces all three arrays wholesale, so rows the user had expanded go
            // back to LITE and lose their state machines. On failure, the cached rows stay on
            // screen.
            fetchGroupnumbers(new ResultCallback<GetGroupnumbersLiteTask.ResponseValue>() {
                @Override
                public void onFinish(GetGroupnumbersLiteTask.ResponseValue result) {
                    if (result.isSuccessful()) {
                        groupnumbers = GroupnumbersMapper.toDomainModels(result.getGroupnumbers());
                        initiateViewStates();
                        initiateFSMs();
                        GroupnumberVM[] viewModels = GroupnumbersMapper.toViewModels(groupnumbers);
                        applyViewStatesToViewModels(viewModels);
                        view.showGroupnumbers(GroupnumbersMapper.toItems(viewModels));
                    }
                    // Dismissed whether or not the fetch succeeded, so the refresh indicator never
                    // stays up.
                    dismissNonBlockingLoadingIndicator();
                }
            });
        } else {
            // With nothing to show yet, a blocking notification is used instead of the refresh
            // indicator.
            showBlockingLoadingIndicator();
            fetchGroupnumbers(new ResultCallback<GetGroupnumbersLiteTask.ResponseValue>() {
                @Override
                public void onFinish(GetGroupnumbersLiteTask.ResponseValue result) {
                    if (result.isSuccessful()) {
                        groupnumbers = GroupnumbersMapper.toDomainModels(result.getGroupnumbers());
                        initiateViewStates();
                        initiateFSMs();
                        GroupnumberVM[] viewModels = GroupnumbersMapper.toViewModels(groupnumbers);
                        applyViewStatesToViewModels(viewModels);
                        view.showGroupnumbers(GroupnumbersMapper.toItems(viewModels));
                    }
                    dismissBlockingLoadingIndicator();
                }
            });
        }
    }

    private void showBlockingLoadingIndicator() {
        view.showLoadingNotification(R.string.v2_groupnumber_loading_notification_title, R.string.v2_groupnumber_loading_notification_message);
    }

    private void dismissBlockingLoadingIndicator() {
        view.dismissLoadingNotification();
    }

    private void showNonBlockingLoadingIndicator() {
        view.showRefreshingNotification();
    }

    private void dismissNonBlockingLoadingIndicator() {
        view.dismissRefreshingNotification();
    }


    /**
     * Builds the request from the user's access token, JWT and msisdn. Only onSuccess is handled
     * here, and it just passes the response on; callers check isSuccessful themselves.
     */
    private void fetchGroupnumbers(final ResultCallback<GetGroupnumbersLiteTask.ResponseValue> callback) {
        GetGroupnumbersLiteTask.RequestValues requestValues = new GetGroupnumbersLiteTask.RequestValues(userRepository.getAccessToken(), userRepository.getJwt(), userRepository.getMsisdn());
        useCaseHandler.execute(getGroupnumbersLiteTask, requestValues, new UseCase.UseCaseCallback<GetGroupnumbersLiteTask.ResponseValue>() {
            @Override
            public void onSuccess(GetGroupnumbersLiteTask.ResponseValue response) {
                callback.onFinish(response);
            }
        });
    }

    private void showCachedGroupnumbers(String cachedData) {
        // Parses the cached JSON into data models, then follows the same steps as a network
        // result.
        groupnumbers = GroupnumbersMapper.toDomainModels(JsonUtils.groupnumbersFromJson(cachedData));
        initiateViewStates();
        initiateFSMs();
        GroupnumberVM[] viewModels = GroupnumbersMapper.toViewModels(groupnumbers);
        applyViewStatesToViewModels(viewModels);
        view.showGroupnumbers(GroupnumbersMapper.toItems(viewModels));
    }

    private void initiateViewStates() {
        viewStates = new ViewState[groupnumbers.length];
        for (int i = 0; i < groupnumbers.length; i++) {
            viewStates[i] = ViewState.LITE;
        }
    }

    private void initiateFSMs() {
        fsms = new GroupnumberFSM[groupnumbers.length];
    }

    /**
     * Relies on viewModels having the same length and order as viewStates, which holds because
     * both are built from the same groupnumbers array.
     */
    private void applyViewStatesToViewModels(GroupnumberVM[] viewModels) {
        for (int i = 0; i < viewModels.length; i++) {
            GroupnumberVM vm = viewModels[i];
            ViewState vs = viewStates[i];
            vm.setViewState(vs);
        }
    }

    private GroupnumberVM applyViewStateToViewModel(int position, GroupnumberVM vm) {
        vm.setViewState(viewStates[position]);
        return vm;
    }


    private Item createGroupnumberItem(GroupnumberVM vm) {
        return new GroupnumberItem(vm);
    }


    /**
     * Marks the row LOADING and redraws it before sending the request. onGroupnumberItemClicked
     * ignores LOADING rows, so repeated taps don't send duplicate requests.
     */
    private void loadGroupnumber(int position) {
        setViewState(position, ViewState.LOADING);
        updateUI(position);

        GetGroupnumberTask.RequestValues requestValues = new GetGroupnumberTask.RequestValues(userRepository.getAccessToken(), userRepository.getJwt(), userRepository.getMsisdn(), groupnumbers[position].getGroupnumber().getId());
        // Kept for the error branch, where the response gives no id to look the row up by.
        final int requestedPosition = position;
        useCaseHandler.execute(getGroupnumberTask, requestValues, new UseCase.UseCaseCallback<GetGroupnumberTask.ResponseValue>() {
            @Override
            public void onSuccess(GetGroupnumberTask.ResponseValue response) {
                if (response.isSuccessful()) {
                    GroupnumberDM dm = GroupnumberMapper.fromRMtoDM(response.getGroupnumber());
                    // The row is found again by id rather than by requestedPosition, because a
                    // refresh in start may have replaced the array while the request was in
                    // flight.
                    int position = getPosition(dm.getGroupnumber().getId());
                    setGroupnumber(position, dm);
                    // setFSM keeps an existing machine, so loading a row's details again does not
                    // reset its login state.
                    setFSM(position, dm.getGroupnumber().isLoggedIn());
                    setViewState(position, toViewState(dm.getRole(), dm.isLoginAllowed()));
                    updateUI(position);
                } else {
                    setViewState(requestedPosition, ViewState.ERROR);
                    updateUI(requestedPosition);
                }
            }
        });
    }

    /**
     * Rebuilds the whole row from the current domain model plus its view state and hands it to the
     * view, so every change to either array needs this call to show up.
     */
    private void updateUI(int position) {
        GroupnumberVM vm = GroupnumberMapper.fromDMtoVM(groupnumbers[position]);
        vm = applyViewStateToViewModel(position, vm);
        Item item = createGroupnumberItem(vm);
        view.updateGroupnumber(position, item);
    }

    private void setGroupnumber(int position, GroupnumberDM groupnumber) {
        groupnumbers[position] = groupnumber;
    }

    private void setViewState(int position, ViewState viewState) {
        viewStates[position] = viewState;
    }

    /**
     * Role and the login-allowed flag pick the detailed view state; for example, AGENT with
     * loginAllowed true gives AGENT_LOGIN_ALLOWED, and with false gives AGENT. ADMIN ignores the
     * flag, and NA or any other role gives ERROR.
     */
    private ViewState toViewState(Role role, boolean loginAllowed) {
        switch (role) {
            case AGENT:
                return loginAllowed ? ViewState.AGENT_LOGIN_ALLOWED : ViewState.AGENT;
            case ADMIN:
                return ViewState.ADMIN;
            case ADMIN_AGENT:
                return loginAllowed ? ViewState.ADMIN_AGENT_LOGIN_ALLOWED : ViewState.ADMIN_AGENT;
            case NA:
                return ViewState.ERROR;
            default:
                return ViewState.ERROR;
        }
    }

    /**
     * Linear search by id over the current list; returns -1 when no row has that id.
     */
    private int getPosition(String groupnumberId) {
        for (int i = 0; i < groupnumbers.length; i++) {
            if (groupnumbers[i].getGroupnumber().getId().equals(groupnumberId)) {
                return i;
            }
        }
        return -1;
    }

    private void setFSM(int position, boolean fsmInitState) {
        if (fsms[position] == null) {
            // The machine starts in state 0 when the row is logged in and in state 1 otherwise,
            // and is told its own position so its callbacks name the row.
            fsms[position] = new GroupnumberFSM(fsmInitState ? 0 : 1, position, false, this);
        }
    }

    /**
     * Maps the two flags to one of four types, for example loggedInAsAdmin true and forceLogout
     * false gives AS_ADMIN.
     */
    private LogoutGroupnumberTask.Type getLogoutGroupnumberTaskType(boolean loggedInAsAdmin, boolean forceLogout) {
        if (loggedInAsAdmin) {
            if (forceLogout) {
                return LogoutGroupnumberTask.Type.AS_ADMIN_FORCE;
            } else {
                return LogoutGroupnumberTask.Type.AS_ADMIN;
            }
        } else {
            if (forceLogout) {
                return LogoutGroupnumberTask.Type.AS_AGENT_FORCE;
            } else {
                return LogoutGroupnumberTask.Type.AS_AGENT;
            }
        }
    }


    @Override
    public void setBusy(int position) {
        setViewState(position, ViewState.LOADING);
        updateUI(position);
    }

    @Override
    public void setLoggedIn(int position) {
        // Restores the role-based view state, which LOADING had replaced, before flagging the row
        // as logged in and redrawing it.
        setViewState(position, toViewState(groupnumbers[position].getRole(), groupnumbers[position].isLoginAllowed()));
        groupnumbers[position].setLoggedIn(true);
        updateUI(position);
    }

    @Override
    public void setLoggedOut(int position) {
        setViewState(position, toViewState(groupnumbers[position].getRole(), groupnumbers[position].isLoginAllowed()));
        groupnumbers[position].setLoggedIn(false);
        updateUI(position);
    }


    @Override
    public void notifyAlreadyLoggedIn(int position) {
        // Both "already" notices use the agent-role strings, whatever the row's role.
        view.showNotification(R.string.v2_groupnumber_already_logged_in_notification_role_agent);
    }


    @Override
    public void notifyAlreadyLoggedOut(int position) {
        view.showNotification(R.string.v2_groupnumber_already_logged_out_notification_role_agent);
    }

    @Override
    public void notifyLastAgent(int position) {
        // Asks the user to confirm logging out as the last agent on this row.
        view.showConfirmLogoutAsLastAgentNotification(position);
    }


    @Override
    public void login(int position, boolean force) {
        // The request is built from the row at position, but the callback finds the state machine
        // by the id in the response. The machine for that id must already exist.
        LoginGroupnumberTask.RequestValues requestValues = new LoginGroupnumberTask.RequestValues(userRepository.getAccessToken(), userRepository.getJwt(), userRepository.getMsisdn(), groupnumbers[position].getGroupnumber().getId());
        useCaseHandler.execute(loginGroupnumberTask, requestValues, new UseCase.UseCaseCallback<LoginGroupnumberTask.ResponseValue>() {
            @Override
            public void onSuccess(LoginGroupnumberTask.ResponseValue response) {
                if (response.isSuccessful()) {
                    // Each login outcome maps to one machine event; a state not listed is ignored.
                    switch (response.getResponse().getLoginState()) {
                        case SUCCESS:
                            fsms[getPosition(response.getResponse().getId())].onRequestOK();
                            break;
                        case ALREADY_LOGGED_IN:
                            fsms[getPosition(response.getResponse().getId())].onAlreadyLoggedIn();
                            break;
                        case ERROR:
                            fsms[getPosition(response.getResponse().getId())].onRequestNOK();
                            break;
                        default:
                            break;
                    }
                } else {
                    // A failed request is reported to the machine as a rejected request and also
                    // shown to the user as a general error.
                    fsms[getPosition(response.getResponse().getId())].onRequestNOK();
                    view.showNotification(R.string.v2_groupnumber_error);
                }
            }
        });
    }

    @Override
    public void logout(int position, boolean loggedInAsAdmin, boolean forceLogout) {
        // The logout type comes from whether the user acts as admin and whether the logout is
        // forced; see getLogoutGroupnumberTaskType.
        LogoutGroupnumberTask.RequestValues requestValues = new LogoutGroupnumberTask.RequestValues(userRepository.getAccessToken(), userRepository.getJwt(), userRepository.getMsisdn(), groupnumbers[position].getGroupnumber().getId(), getLogoutGroupnumberTaskType(loggedInAsAdmin, forceLogout));
        useCaseHandler.execute(logoutGroupnumberTask, requestValues, new UseCase.UseCaseCallback<LogoutGroupnumberTask.ResponseValue>() {
            @Override
            public void onSuccess(LogoutGroupnumberTask.ResponseValue response) {
                if (response.isSuccessful()) {
                    switch (response.getResponse().getLogoutState()) {
                        case SUCCESS:
                            fsms[getPosition(response.getResponse().getId())].onRequestOK();
                            break;
                        case ALREADY_LOGGED_OUT:
                            fsms[getPosition(response.getResponse().getId())].onAlreadyLoggedOut();
                            break;
                        // The server's last-agent answer goes to the machine, which may then call
                        // notifyLastAgent to ask the user.
                        case LAST_AGENT:
                            fsms[getPosition(response.getResponse().getId())].onLastAgent();
                            break;
                        case ERROR:
                            fsms[getPosition(response.getResponse().getId())].onRequestNOK();
                            break;
                        default:
                            break;
                    }
                } else {
                    fsms[getPosition(response.getResponse().getId())].onRequestNOK();
                    view.showNotification(R.string.v2_groupnumber_error);
                }
            }
        });
    }

    @Override
    public void onUserResponse(int position, boolean response) {
        if (response) {
            fsms[position].onUserOK();
        } else {
            fsms[position].onUserNOK();
        }
    }


    @Override
    public void onGroupnumberItemClicked(int position) {
        Log.d(TAG, "onGroupnumberItemClicked position:" + position);

        // Only LITE and ERROR rows load details on tap; LOADING and the detailed role states
        // ignore the tap, and ERROR allows a retry.
        ViewState viewState = viewStates[position];

        switch (viewState) {
            case LITE:
            case ERROR:
                loadGroupnumber(position);
                break;
            default:
                //Do nothing
                break;
        }
    }

    @Override
    public void onLoginButtonClicked(int position) {
        System.out.println("xxy onLoginButtonClicked: " + position);
        // Login is not sent directly; the row's machine decides whether to call setBusy and login.
        fsms[position].onRequestLogin();
    }

    @Override
    public void onLogoutButtonClicked(int position) {
        System.out.println("xxy onLogoutButtonClicked: " + position);
        fsms[position].onRequestLogout();
    }

    @Override
    public void onHomeButtonClicked() {
    }
}
