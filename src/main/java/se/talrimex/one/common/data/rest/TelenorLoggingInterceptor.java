/*
 * Keeps the body of every successful GET in the ResponseRepository under "GET_" + the request's
 * URL, so that a screen can show the last answer before a fresh one arrives.
 */
package se.talrimex.one.common.data.rest;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import se.talrimex.one.common.data.ResponseRepository;

public class TelenorLoggingInterceptor implements Interceptor {

    private final ResponseRepository responseRepository;

    public TelenorLoggingInterceptor(ResponseRepository responseRepository) {
        this.responseRepository = responseRepository;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);

        if ("GET".equals(request.method()) && response.isSuccessful() && response.body() != null) {
            String body = response.peekBody(Long.MAX_VALUE).string();
            responseRepository.set("GET_" + request.url(), body);
        }
        return response;
    }
}
