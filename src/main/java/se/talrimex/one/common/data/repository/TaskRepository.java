/*
 * Gives access to the use-case task objects for connect-id work: existence checks, OTP ordering
 * and validation, claiming and unclaiming, user details, version checks, subscription type and
 * msisdn lists. Implementations decide whether each getter returns a new task or a shared one.
 */
package se.talrimex.one.common.data.repository;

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

public interface TaskRepository {

    GetExistTask getExistTask();
    OrderOTPTask orderOTPTask();
    ValidateOTPTask validateOTPTask();
    ClaimOtpUserTask claimOtpUserTask();
    ClaimIdentifiedUserTask claimIdentifiedUserTask();
    AutoClaimUserTask autoClaimUserTask();
    AutoClaimUserPossibleTask autoClaimUserPossibleTask();
    UnclaimUserTask unclaimUserTask();
    /**
     * The names differ here: getUserDetailTask returns a GetUserDetailsTask.
     */
    GetUserDetailsTask getUserDetailTask();
    VersionCheckTask getVersionCheckTask();
    GetSubscriptionTypeTask getSubscriptionTypeTask();
    GetSafeMsisdnListTask getSafeMsisdnListTask();
    /**
     * getLabeledMsisdnTask returns a GetLabeledMsisdnListTask, not a type named after the getter.
     */
    GetLabeledMsisdnListTask getLabeledMsisdnTask();
}
