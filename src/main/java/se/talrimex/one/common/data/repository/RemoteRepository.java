/*
 * Declares the remote calls the app makes, each returning a RestResponse whose isSuccessful and
 * getError tell callers how the call went. Every method except getVersionCheckData takes a
 * userToken. Every method except exist and getVersionCheckData also takes either an unclaimedToken
 * or an iamToken.
 */
package se.talrimex.one.common.data.repository;

import se.talrimex.one.common.data.model.BaseInfoData;
import se.talrimex.one.common.data.model.IamId;
import se.talrimex.one.common.data.model.Individual;
import se.talrimex.one.common.data.model.SubscriptionData;
import se.talrimex.one.common.data.model.UserDetailData;
import se.talrimex.one.common.data.model.VersionCheckData;
import se.talrimex.one.common.data.rest.RestResponse;

public interface RemoteRepository {

    RestResponse<Boolean> exist(String userToken, String msisdn, String type);
    RestResponse<Boolean> orderOTP(String userToken, String unclaimedToken, String msisdn);
    RestResponse<Boolean> validateOTP(String userToken, String unclaimedToken, String msisdn, String otp);
    /**
     * The two claim methods differ only in the otp argument. Both take a connectId, msisdn and
     * pin, and both yield an IamId.
     */
    RestResponse<IamId> claimUserOtp(String userToken, String unclaimedToken, String connectId, String msisdn, String pin, String otp);
    RestResponse<IamId> claimUserIdentified(String userToken, String unclaimedToken, String connectId, String msisdn, String pin);
    RestResponse<Boolean> unclaimUser(String userToken, String iamToken, String connectId, String msisdn);
    RestResponse<Individual> getIndividual(String userToken, String iamToken, String connectId);
    RestResponse<UserDetailData> getUserDetailData(String userToken, String iamToken);
    RestResponse<BaseInfoData> getBaseInfoData(String userToken, String unclaimedToken, String connectId);
    RestResponse<SubscriptionData> getSubscriptionData(String userToken, String unclaimedToken, String msisdn);
    /**
     * Takes no token at all, only an apiUser, version and platform.
     */
    RestResponse<VersionCheckData> getVersionCheckData(String apiUser, String version, String platform);
}
