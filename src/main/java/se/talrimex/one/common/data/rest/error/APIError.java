/*
 * Carries the HTTP status code of a failed REST call together with the parsed ErrorResponse body,
 * which LoginGroupnumberTask and LogoutGroupnumberTask read codes from.
 */
package se.talrimex.one.common.data.rest.error;

import se.talrimex.one.common.data.model.ErrorResponse;
import se.talrimex.one.common.data.rest.RestResponse;

public class APIError implements RestResponse.Error {

    private final int code;
    private final ErrorResponse errorResponse;

    public APIError(final int code, final ErrorResponse errorResponse) {
        this.code = code;
        this.errorResponse = errorResponse;
    }

    public int getCode() {
        return code;
    }

    public ErrorResponse getErrorResponse() {
        return errorResponse;
    }

    /**
     * Reads the nested error twice, so errorResponse and its getError() must be non-null; e.g.
     * status 400 with error code 12 gives text starting httpCode(400) errorCode(12).
     */
    public String toDisplayFriendlyText() {
        //TODO: Some better logic?
        return "httpCode(" + code + ") errorCode(" + errorResponse.getError().getErrorCode() + ") ("
                + errorResponse.getError().getErrorDescription() + ")";
    }
}
