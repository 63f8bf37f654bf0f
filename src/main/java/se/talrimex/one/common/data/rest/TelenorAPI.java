/*
 * Retrofit service for endpoints scoped to one subscriber under /c/users/default/{msisdn}:
 * favorites, diversion, group numbers, phonebook search, calls and a /one resource. Each method
 * sends token and jwt headers and returns a Call<String>, so the raw body goes to
 * RestResponseHandler.execute for error detection.
 */
package se.talrimex.one.common.data.rest;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface TelenorAPI {

  /**
   * The leading slash makes Retrofit resolve each path from the host root, dropping any path
   * segment of the base URL.
   */
  @GET("/c/users/default/{msisdn}/phonebook/favorites")
  Call<String> getFavorites(@Header("token") String token, @Header("jwt") String apiJwt, @Path("msisdn") String msisdn);

  @DELETE("/c/users/default/{msisdn}/diversion")
  Call<String> deleteDiversion(@Header("token") String token, @Header("jwt") String apiJwt, @Path("msisdn") String msisdn);

  @GET("/c/users/default/{msisdn}/diversion")
  Call<String> getDiversion(@Header("token") String token, @Header("jwt") String apiJwt, @Path("msisdn") String msisdn);

  @PUT("/c/users/default/{msisdn}/diversion/presets/{id}")
  Call<String> putDiversionPresets(@Header("token") String token, @Header("jwt") String apiJwt, @Path("msisdn") String msisdn, @Path("id") String id);

  @GET("/c/users/default/{msisdn}/groupnumbers/{id}")
  Call<String> getGroupnumbers(@Header("token") String token, @Header("jwt") String apiJwt, @Path("msisdn") String msisdn, @Path("id") String id);

  /**
   * The literal lite segment is a separate method from groupnumbers/{id}, yet calling
   * getGroupnumbers with an id of lite would request this same URL.
   */
  @GET("/c/users/default/{msisdn}/groupnumbers/lite")
  Call<String> getGroupnumbersLite(@Header("token") String token, @Header("jwt") String apiJwt, @Path("msisdn") String msisdn);

  @GET("/c/users/default/{msisdn}/groupnumbers/{id}/login")
  Call<String> getGroupnumbersLogin(@Header("token") String token, @Header("jwt") String apiJwt, @Path("msisdn") String msisdn, @Path("id") String id);

  @GET("/c/users/default/{msisdn}/groupnumbers/{id}/logout")
  Call<String> getGroupnumbersLogout(@Header("token") String token, @Header("jwt") String apiJwt, @Path("msisdn") String msisdn, @Path("id") String id);

  @GET("/c/users/default/{msisdn}/groupnumbers/{id}/forceLogout")
  Call<String> getGroupnumbersForceLogout(@Header("token") String token, @Header("jwt") String apiJwt, @Path("msisdn") String msisdn, @Path("id") String id);

  @GET("/c/users/default/{msisdn}/phonebook/search/{query}")
  Call<String> getPhonebookSearch(@Header("token") String token, @Header("jwt") String apiJwt, @Path("msisdn") String msisdn, @Path("query") String query);

  @DELETE("/c/users/default/{msisdn}/calls/{id}")
  Call<String> deleteCalls(@Header("token") String token, @Header("jwt") String apiJwt, @Path("msisdn") String msisdn, @Path("id") String id);

  @GET("/c/users/default/{msisdn}/one")
  Call<String> getOne(@Header("token") String token, @Header("jwt") String apiJwt, @Path("msisdn") String msisdn);
}
