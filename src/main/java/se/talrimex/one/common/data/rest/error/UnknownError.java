/*
 * Error with no fields; its display text is a fixed string ending in "unknown", unlike IOError's.
 */
package se.talrimex.one.common.data.rest.error;

import se.talrimex.one.common.data.rest.RestResponse;

public class UnknownError implements RestResponse.Error {

    public UnknownError() {

    }

    public String toDisplayFriendlyText() {
        return "Ett fel har intr\u00e4ffat unknown";
    }
}
