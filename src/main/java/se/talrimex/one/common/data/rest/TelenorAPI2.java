/*
 * Retrofit service for account-level endpoints: the default user, identity-management claim, OTP
 * and unclaim calls, customer information lookups and a version check. Like the per-subscriber
 * service, it returns Call<String>, so bodies go through RestResponseHandler.execute.
 */
package se.talrimex.one.common.data.rest;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface TelenorAPI2 {

    @GET("/c/users/default")
    Call<String> getUser(@Header("token") String token, @Header("jwt") String apiJwt);
    @FormUrlEncoded
    @POST("/c/idmanagement/claim/user/identified")
    Call<String> claimUserIdentified(@Header("token") String token, @Header("jwt") String apiJwt,
                                     @Field("connectId") String connectId, @Field("msisdn") String msisdn, @Field("birthDate") String birthDate);
    /**
     * Sends the same fields as the identified claim, plus otp.
     */
    @FormUrlEncoded
    @POST("/c/idmanagement/claim/user/otp")
    Call<String> claimUserOtp(@Header("token") String token, @Header("jwt") String apiJwt, @Field("connectId") String connectId,
                              @Field("msisdn") String msisdn, @Field("birthDate") String birthDate, @Field("otp") String otp);
    @FormUrlEncoded
    @POST("/c/idmanagement/order/user/otp")
    Call<String> orderOTP(@Header("token") String token, @Header("jwt") String apiJwt, @Field("msisdn") String msisdn);

    @FormUrlEncoded
    @POST("/c/idmanagement/validate/user/otp")
    Call<String> validateOTP(@Header("token") String token, @Header("jwt") String apiJwt, @Field("msisdn") String msisdn,
                             @Field("otp") String otp);
    /**
     * Unclaim is a DELETE with connectId and msisdn in the path, so both are URL-encoded into the
     * URL rather than sent as fields.
     */
    @DELETE("/c/idmanagement/userclaim/{connectId}/{msisdn}")
    Call<String> unclaimUser(@Header("token") String token, @Header("jwt") String apiJwt, @Path("connectId") String connectId,
                             @Path("msisdn") String msisdn);
    @GET("/c/customer/information/individual/connectid/{connectId}")
    Call<String> getConnectId(@Header("token") String token, @Header("jwt") String apiJwt, @Path("connectId") String connectId);
    /**
     * Keyed by an iamid path value, unlike getConnectId, which takes a connectId.
     */
    @GET("/c/customer/information/individual/baseinfo/{iamid}")
    Call<String> getBaseInfo(@Header("token") String token, @Header("jwt") String apiJwt, @Path("iamid") String iamId);

    @GET("/c/customer/information/subscription/{msisdn}/exist")
    Call<String> exist(@Header("token") String token, @Header("jwt") String apiJwt, @Path("msisdn") String msisdn);
    /**
     * The only call without token or jwt headers; all three values are path segments.
     */
    @GET("/c/versioncheck/{apiUser}/{version}/{platform}")
    Call<String> getVersionCheck(@Path("apiUser") String apiUser, @Path("version") String version, @Path("platform") String platform);
    /**
     * Looks up by msisdn under subscription/msisdn, a different path from the
     * subscription/{msisdn}/exist path that exist uses.
     */
    @GET("/c/customer/information/subscription/msisdn/{msisdn}")
    Call<String> getIdentifierInfo(@Header("token") String token, @Header("jwt") String apiJwt, @Path("msisdn") String msisdn);
}
