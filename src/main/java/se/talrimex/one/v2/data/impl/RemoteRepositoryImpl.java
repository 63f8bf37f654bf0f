/*
 * Turns each remote operation of the repository interface into a blocking HTTP request made
 * through the injected RestClient, and wraps the outcome in a RestResponse. Every public method
 * takes the same path: build a Call, execute it on the calling thread, then either parse a 2xx
 * body with JsonUtils (or simply report true), or pass any other status to anError. An IOException
 * during the request becomes an IOError. anError and its two validators decide which error kind
 * the caller receives, and the RestClient is the only state the class keeps.
 */
package se.talrimex.one.v2.data.impl;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

import se.talrimex.one.common.data.model.BaseInfoData;
import se.talrimex.one.common.data.model.ConnectIdErrorResponse;
import se.talrimex.one.common.data.model.ErrorResponse;
import se.talrimex.one.common.data.model.IamId;
import se.talrimex.one.common.data.model.Individual;
import se.talrimex.one.common.data.model.SubscriptionData;
import se.talrimex.one.common.data.model.UserDetailData;
import se.talrimex.one.common.data.model.VersionCheckData;
import se.talrimex.one.common.data.repository.RemoteRepository;
import se.talrimex.one.common.data.rest.RestClient;
import se.talrimex.one.common.data.rest.RestResponse;
import se.talrimex.one.common.data.rest.error.IOError;
import se.talrimex.one.common.util.JsonUtils;

public class RemoteRepositoryImpl implements RemoteRepository {

    /**
     * Set once in the constructor; every request method gets its API from this client, so all
     * calls go through the same configured instance.
     */
    private final RestClient restClient;

    public RemoteRepositoryImpl(RestClient restClient) { this.restClient = restClient; }

    @Override
    public RestResponse<UserDetailData> getUserDetailData(String accessToken, String jwt) {
        // Building the Call sends nothing; the request only goes out when execute runs below.
        Call<String> call = restClient.getTelenorAPI2().getUser(accessToken, jwt);
        try {
            // execute is synchronous and blocks the calling thread until a response arrives or the
            // connection fails, so callers must run this off the Android main thread.
            Response<String> response = call.execute();
            // isSuccessful covers status codes 200 to 299; for example, a 404 or 500 goes to
            // anError instead.
            if (response.isSuccessful()) {
                // The raw String body is parsed into the model here; the HTTP layer does no JSON
                // conversion of its own, because the Call is typed as String.
                return RestResponse.success(JsonUtils.userDetailDataFromJson(response.body()));
            } else {
                // The type parameter of anError is inferred from the return type, so one helper
                // serves every model type.
                return anError(response);
            }
        } catch (IOException ioException) {
            // Reached only when no HTTP response was obtained, for example when the network is
            // down; a server error status never lands here.
            return RestResponse.error(new IOError());
        }
    }

    @Override
    public RestResponse<Boolean> orderOTP(String accessToken, String msisdn, String language) {
        Call<String> call = restClient.getTelenorAPI2().orderOTP(accessToken, msisdn, language);
        try {
            Response<String> response = call.execute();
            if (response.isSuccessful()) {
                // The body is ignored: any 2xx status counts as success and yields true.
                return RestResponse.success(true);
            } else {
                return anError(response);
            }
        } catch (IOException e) {
            return RestResponse.error(new IOError());
        }
    }

    @Override
    public RestResponse<Boolean> validateOTP(String accessToken, String msisdn, String otpCode, String otpReference) {
        Call<String> call = restClient.getTelenorAPI2().validateOTP(accessToken, msisdn, otpCode, otpReference);
        try {
            Response<String> response = call.execute();
            if (response.isSuccessful()) {
                // As with orderOTP, only the status code is checked. A rejected code arrives as a
                // non-2xx status, so it ends up as an error result rather than false.
                return RestResponse.success(true);
            } else {
                return anError(response);
            }
        } catch (IOException e) {
            return RestResponse.error(new IOError());
        }
    }

    @Override
    public RestResponse<IamId> claimUserIdentified(String accessToken, String jwt, String msisdn, String oauthMsisdn, String identifier) {
        Call<String> call = restClient.getTelenorAPI2().claimUserIdentified(accessToken, jwt, msisdn, oauthMsisdn, identifier);
        try {
            Response<String> response = call.execute();
            if (response.isSuccessful()) {
                // Both claim methods parse the same IamId shape from a 2xx body.
                return RestResponse.success(JsonUtils.iamIdFromJson(response.body()));
            } else {
                return anError(response);
            }
        } catch (IOException e) {
            return RestResponse.error(new IOError());
        }
    }

    @Override
    public RestResponse<IamId> claimUserOtp(String accessToken, String jwt, String msisdn, String otpCode, String oauthMsisdn, String identifier) {
        Call<String> call = restClient.getTelenorAPI2().claimUserOtp(accessToken, jwt, msisdn, otpCode, oauthMsisdn, identifier);
        try {
            Response<String> response = call.execute();
            if (response.isSuccessful()) {
                return RestResponse.success(JsonUtils.iamIdFromJson(response.body()));
            } else {
                return anError(response);
            }
        } catch (IOException e) {
            return RestResponse.error(new IOError());
        }
    }

    @Override
    public RestResponse<Boolean> exist(String accessToken, String msisdn, String jwt) {
        Call<String> call = restClient.getTelenorAPI2().exist(accessToken, msisdn, jwt);
        try {
            Response<String> response = call.execute();
            if (response.isSuccessful()) {
                // Only true is ever returned from here, so the answer lies in the status: a
                // non-2xx status, whatever its cause, comes back as an error result.
                return RestResponse.success(true);
            } else {
                return anError(response);
            }
        } catch (IOException e) {
            return RestResponse.error(new IOError());
        }
    }

    @Override
    public RestResponse<Boolean> unclaimUser(String accessToken, String jwt, String msisdn, String oauthMsisdn) {
        Call<String> call = restClient.getTelenorAPI2().unclaimUser(accessToken, jwt, msisdn, oauthMsisdn);
        try {
            Response<String> response = call.execute();
            if (response.isSuccessful()) {
                return RestResponse.success(true);
            } else {
                return anError(response);
            }
        } catch (IOException e) {
            return RestResponse.error(new IOError());
        }
    }

    @Override
    public RestResponse<BaseInfoData> getBaseInfoData(String accessToken, String jwt, String msisdn) {
        Call<String> call = restClient.getTelenorAPI2().getBaseInfo(accessToken, jwt, msisdn);
        try {
            Response<String> response = call.execute();
            if (response.isSuccessful()) {
                return RestResponse.success(JsonUtils.baseInfoDataFromJson(response.body()));
            } else {
                return anError(response);
            }
        } catch (IOException e) {
            return RestResponse.error(new IOError());
        }
    }

    @Override
    public RestResponse<Individual> getIndividual(String accessToken, String subSubject, String msisdn) {
        // Calls the API's getConnectId endpoint, with subSubject as the second argument, and reads
        // the reply as an Individual.
        Call<String> call = restClient.getTelenorAPI2().getConnectId(accessToken, subSubject, msisdn);
        try {
            Response<String> response = call.execute();
            if (response.isSuccessful()) {
                return RestResponse.success(JsonUtils.individualFromJson(response.body()));
            } else {
                return anError(response);
            }
        } catch (IOException ioException) {
            return RestResponse.error(new IOError());
        }
    }

    @Override
    public RestResponse<VersionCheckData> getVersionCheckData(String accessToken, String jwt, String identifier) {
        Call<String> call = restClient.getTelenorAPI2().getVersionCheck(accessToken, jwt, identifier);
        try {
            Response<String> response = call.execute();
            if (response.isSuccessful()) {
                return RestResponse.success(JsonUtils.versionCheckDataFromJson(response.body()));
            } else {
                return anError(response);
            }
        } catch (IOException ioException) {
            return RestResponse.error(new IOError());
        }
    }

    @Override
    public RestResponse<SubscriptionData> getSubscriptionData(String accessToken, String jwt, String identifier) {
        // Calls the getIdentifierInfo endpoint and reads its reply as SubscriptionData.
        Call<String> call = restClient.getTelenorAPI2().getIdentifierInfo(accessToken, jwt, identifier);
        try {
            Response<String> response = call.execute();
            if (response.isSuccessful()) {
                return RestResponse.success(JsonUtils.subscriptionDataFromJson(response.body()));
            } else {
                return anError(response);
            }
        } catch (IOException ioException) {
            return RestResponse.error(new IOError());
        }
    }

    // Maps an unsuccessful response to an API, Connect ID, parse or generic error.
    private <T> RestResponse<T> anError(Response<String> response) {
        // A non-null body is checked only against the ErrorResponse shape; the Connect ID error
        // shape is tried only on the errorBody path below.
        if (response.body() != null) {
            ErrorResponse errorResponse = JsonUtils.errorResponseFromJson(response.body());
            if (isValidErrorResponse(errorResponse)) {
                return RestResponse.apiError(response.code(), errorResponse);
            } else {
                // When the body doesn't match the ErrorResponse shape, the raw body text is kept
                // with the status code so the caller still sees what came back.
                return RestResponse.parseError(response.code(), response.body());
            }
        } else if (response.errorBody() != null) {
            try {
                // string() consumes the error stream and can be read only once. The text is
                // therefore kept in a local variable and reused for both parse attempts.
                String errorBody = response.errorBody().string();
                ErrorResponse errorResponse = JsonUtils.errorResponseFromJson(errorBody);
                if (isValidErrorResponse(errorResponse)) {
                    return RestResponse.apiError(response.code(), errorResponse);
                } else {
                    // Tried only after the ErrorResponse shape fails, so a body that satisfies
                    // both validators is always reported as an apiError.
                    ConnectIdErrorResponse connectIdErrorResponse = JsonUtils.connectIdErrorResponseFromJson(errorBody);
                    if (isValidConnectIdErrorResponse(connectIdErrorResponse)) {
                        return RestResponse.connectIdError(response.code(), connectIdErrorResponse);
                    } else {
                        // Neither known shape matched; the status code and the raw error text go
                        // back as a parse error.
                        return RestResponse.parseError(response.code(), errorBody);
                    }
                }
            } catch (IOException e) {
                // Reading the error stream itself failed, which is reported the same way as a
                // failed request.
                return RestResponse.error(new IOError());
            }
        } else {
            // With no body and no error body, there is nothing to parse.
            return RestResponse.error(new se.talrimex.one.common.data.rest.error.UnknownError());
        }
    }

    private boolean isValidErrorResponse(final se.talrimex.one.common.data.model.ErrorResponse errorResponse) {
        // A parsed object whose error field is null counts as invalid, so JSON that merely parses
        // without that field falls through to the next check.
        return errorResponse != null && errorResponse.getError() != null;
    }

    private boolean isValidConnectIdErrorResponse(final ConnectIdErrorResponse connectIdErrorResponse) {
        // All three fields must be set. For example, an errorCode of 400 with a description but a
        // timestamp of 0 fails the check and gives a parse error.
        return connectIdErrorResponse != null && connectIdErrorResponse.getErrorCode() != 0
                && connectIdErrorResponse.getDescription() != null
                && connectIdErrorResponse.getTimestamp() != 0;
    }

}
