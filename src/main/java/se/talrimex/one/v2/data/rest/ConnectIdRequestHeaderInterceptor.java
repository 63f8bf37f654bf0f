/*
 * Adds fixed headers to every request passing through the OkHttp client it is installed on, then
 * hands the rebuilt request on down the chain. Requests to the versioncheck path under the base
 * URL get only Accept, x-version and Accept-Language. All other requests also carry Basic
 * credentials and a clientID header.
 */
package se.talrimex.one.v2.data.rest;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import se.talrimex.one.constants.Constants;

/**
 * This class extends {@link Interceptor} to configure the header param for retrofit client.
 */
public class ConnectIdRequestHeaderInterceptor implements Interceptor {

  /**
   * Populates the header parameters.
   * @param chain interceptor chain
   * @return response response.
   * @throws IOException exception
   */
  @Override
  public Response intercept(Chain chain) throws IOException {
    Request original = chain.request();

    Request request;
    String url = original.url().toString();
    // The test is a plain prefix match on the whole URL string, so it holds only for requests
    // aimed at the same base URL given to Retrofit.
    if (url.startsWith(Constants.getBaseUrl() + "versioncheck")) {
      request = original.newBuilder()
          .header("Accept", "application/json")
          .header("x-version", Constants.getApiXVersion())
          .header("Accept-Language",
              Locale
                  .getDefault()
                  .getLanguage()
                  .toLowerCase()
                  .equals("sv")
                  ? "sv"
                  : "en")
          .build();
    } else {
      // header() replaces any earlier value of the same name. Accept-Language is "sv" only for a
      // Swedish default locale; a German device, for example, sends "en".
      request = original.newBuilder()
          .header("Authorization",
              Credentials.basic(Constants.getApiUsername(), Constants.getApiPassword()))
          .header("Accept", "application/json")
          .header("x-version", Constants.getApiXVersion())
          .header("Accept-Language",
              Locale
                  .getDefault()
                  .getLanguage()
                  .toLowerCase()
                  .equals("sv")
                  ? "sv"
                  : "en")
          .header("clientID",
              Constants.getApiClientId())
          .build();
    }

    return chain.proceed(request);
  }
}
