/*
 * Acts as a stateless factory for the use-case tasks. Each method builds a new task around the
 * remote repository obtained from Injection at that moment, so no task object is ever shared
 * between two calls. Callers take a task from here and run it themselves; this class only wires
 * the dependency. Whether the tasks share one repository instance is decided by Injection, not
 * here.
 */
package se.talrimex.one.v2.data.impl;

import se.talrimex.one.common.connectid.usecase.AutoClaimUserPossibleTask;
import se.talrimex.one.common.connectid.usecase.AutoClaimUserTask;
import se.talrimex.one.common.connectid.usecase.ClaimIdentifiedUserTask;
import se.talrimex.one.common.connectid.usecase.ClaimOtpUserTask;
import se.talrimex.one.common.connectid.usecase.GetExistTask;
import se.talrimex.one.common.connectid.usecase.GetLabeledMsisdnListTask;
import se.talrimex.one.common.connectid.usecase.GetSafeMsisdnListTask;
import se.talrimex.one.common.connectid.usecase.GetSubscriptionTypeTask;
import se.talrimex.one.common.connectid.usecase.GetUserDetailsTask;
import se.talrimex.one.common.connectid.usecase.OrderOTPTask;
import se.talrimex.one.common.connectid.usecase.UnclaimUserTask;
import se.talrimex.one.common.connectid.usecase.ValidateOTPTask;
import se.talrimex.one.common.connectid.usecase.VersionCheckTask;
import se.talrimex.one.common.data.repository.TaskRepository;
import se.talrimex.one.v2.Injection;

public class TaskRepositoryImpl implements TaskRepository {

    @Override
    public GetUserDetailsTask getUserDetailTask() {
        // Injection is asked for the repository on every call rather than once up front, so each
        // task gets whatever Injection provides at the time it is built.
        return new GetUserDetailsTask(Injection.provideRemoteRepository());
    }

    @Override
    public GetExistTask getExistTask() {
        return new GetExistTask(Injection.provideRemoteRepository());
    }

    @Override
    public OrderOTPTask orderOTPTask() {
        return new OrderOTPTask(Injection.provideRemoteRepository());
    }

    @Override
    public ValidateOTPTask validateOTPTask() {
        return new ValidateOTPTask(Injection.provideRemoteRepository());
    }

    @Override
    public ClaimIdentifiedUserTask claimIdentifiedUserTask() {
        return new ClaimIdentifiedUserTask(Injection.provideRemoteRepository());
    }

    @Override
    public ClaimOtpUserTask claimOtpUserTask() {
        return new ClaimOtpUserTask(Injection.provideRemoteRepository());
    }

    @Override
    public AutoClaimUserTask autoClaimUserTask() {
        // Built from the same repository as the manual claim tasks; it differs only in the task
        // class.
        return new AutoClaimUserTask(Injection.provideRemoteRepository());
    }

    @Override
    public UnclaimUserTask unclaimUserTask() {
        return new UnclaimUserTask(Injection.provideRemoteRepository());
    }

    @Override
    public AutoClaimUserPossibleTask autoClaimUserPossibleTask() {
        // The check for whether an auto claim is possible is a separate task from the auto claim
        // itself, and each call creates a new one.
        return new AutoClaimUserPossibleTask(Injection.provideRemoteRepository());
    }

    @Override
    public GetSubscriptionTypeTask getSubscriptionTypeTask() {
        return new GetSubscriptionTypeTask(Injection.provideRemoteRepository());
    }

    @Override
    public VersionCheckTask getVersionCheckTask() {
        return new VersionCheckTask(Injection.provideRemoteRepository());
    }

    @Override
    public GetSafeMsisdnListTask getSafeMsisdnListTask() {
        return new GetSafeMsisdnListTask(Injection.provideRemoteRepository());
    }

    @Override
    public GetLabeledMsisdnListTask getLabeledMsisdnTask() {
        // Despite the method name, this returns the list task; the name comes from the interface
        // and must match it.
        return new GetLabeledMsisdnListTask(Injection.provideRemoteRepository());
    }
}
