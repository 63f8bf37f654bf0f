/*
 * Holds the outcome of a remote call as either a value or an Error and is built only through its
 * static factories. Each factory sets one side and leaves the other null, wrapping status codes
 * and parsed bodies in APIError, ConnectIdError or ParseError.
 */
package se.talrimex.one.common.data.rest;

import se.talrimex.one.common.data.model.ConnectIdErrorResponse;
import se.talrimex.one.common.data.model.ErrorResponse;
import se.talrimex.one.common.data.rest.error.APIError;
import se.talrimex.one.common.data.rest.error.ConnectIdError;
import se.talrimex.one.common.data.rest.error.ParseError;

public final class RestResponse<T> {
    private final T response;
    private final Error error;

    public static <T> RestResponse<T> success(T response) {
        return new RestResponse<>(response, null);
    }

    public static <T> RestResponse<T> error(Error error) {
        return new RestResponse<>(null, error);
    }

    public static <T> RestResponse<T> apiError(int responseCode, ErrorResponse error) {
        return new RestResponse<>(null, new APIError(responseCode, error));
    }

    public static <T> RestResponse<T> connectIdError(int responseCode, ConnectIdErrorResponse error) {
        return new RestResponse<>(null, new ConnectIdError(responseCode, error));
    }

    public static <T> RestResponse<T> parseError(int responseCode, String body) {
        return new RestResponse<>(null, new ParseError(responseCode, body));
    }

    private RestResponse(T response, Error error) {
        this.response = response;
        this.error = error;
    }

    public T getResponse() {
        return response;
    }

    /**
     * Success is judged only by a non-null value, so success(null) gives a response that reports
     * failure yet returns null from getError.
     */
    public boolean isSuccessful() {
        return response != null;
    }

    public Error getError() {
        return error;
    }

    /**
     * Implemented by the error classes so that any failure can be shown to the user as text.
     */
    public interface Error {
        String toDisplayFriendlyText();
    }
}
