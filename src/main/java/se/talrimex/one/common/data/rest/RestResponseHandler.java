/*
 * Runs a Retrofit call synchronously and returns Object: either the raw body String or a
 * RestResponse.Error, so callers must tell the two apart by type. isValid decides when a reply,
 * whether 2xx or not, holds an API error.
 */
package se.talrimex.one.common.data.rest;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

import se.talrimex.one.common.data.model.ErrorResponse;
import se.talrimex.one.common.data.rest.error.APIError;
import se.talrimex.one.common.data.rest.error.IOError;
import se.talrimex.one.common.data.rest.error.ParseError;
import se.talrimex.one.common.util.JsonUtils;

public class RestResponseHandler {

    public Object execute(Call<String> call) {
        try {
            // execute blocks the calling thread, and a Retrofit Call can run only once.
            Response<String> response = call.execute();
            if (response.isSuccessful()) {
                // A 2xx body that parses as an ErrorResponse with a non-null error still becomes
                // an APIError carrying the 2xx code.
                ErrorResponse errorResponse = JsonUtils.errorResponseFromJson(response.body());
                if (isValid(errorResponse)) {
                    return new APIError(response.code(), errorResponse);
                }
                return response.body();
            }
            return eitherApiErrorOrParseError(response);
        } catch (IOException e) {
            return new IOError();
        }
    }

    private RestResponse.Error eitherApiErrorOrParseError(Response<String> response) {
        String errorJson = null;
        try {
            errorJson = response.errorBody().string();
        } catch (IOException e) {
            // If the error body cannot be read, the status code is kept and the body is null.
            return new ParseError(response.code(), null);
        }
        ErrorResponse errorResponse = JsonUtils.errorResponseFromJson(errorJson);
        if (isValid(errorResponse)) {
            return new APIError(response.code(), errorResponse);
        }
        // Reached when the error body does not parse or has no error field; the raw text is kept
        // for display.
        return new ParseError(response.code(), errorJson);
    }

    private boolean isValid(ErrorResponse errorResponse) {
        return errorResponse != null && errorResponse.getError() != null;
    }
}
