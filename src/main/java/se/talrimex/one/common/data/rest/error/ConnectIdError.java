/*
 * Carries the HTTP status code of a failed REST call with a ConnectIdErrorResponse body, whose
 * error code and description sit directly on the response object.
 */
package se.talrimex.one.common.data.rest.error;

import se.talrimex.one.common.data.model.ConnectIdErrorResponse;
import se.talrimex.one.common.data.rest.RestResponse;

public class ConnectIdError implements RestResponse.Error {

    private final int code;
    private final ConnectIdErrorResponse connectIdErrorResponse;

    public ConnectIdError(final int code, final ConnectIdErrorResponse connectIdErrorResponse) {
        this.code = code;
        this.connectIdErrorResponse = connectIdErrorResponse;
    }

    public int getCode() {
        return code;
    }

    public ConnectIdErrorResponse getConnectIdErrorResponse() {
        return connectIdErrorResponse;
    }

    /**
     * Unlike APIError there is no inner error object to unwrap, but connectIdErrorResponse must be
     * non-null; e.g. status 401 with code 7 gives text starting httpCode(401) errorCode(7).
     */
    public String toDisplayFriendlyText() {
        //TODO: Some better logic?
        return "httpCode(" + code + ") errorCode(" + connectIdErrorResponse.getErrorCode() + ") ("
                + connectIdErrorResponse.getDescription() + ")";
    }
}
