/*
 * Exposes the current user's name, number and credential strings as plain getters.
 */
package se.talrimex.one.common.data;

public interface UserRepository {
    String getUsername();

    String getMsisdn();

    String getJwt();

    String getAuthorization();

    String getAccessToken();
}
