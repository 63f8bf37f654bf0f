/*
 * Error with no fields; its display text is a fixed string ending in "io".
 */
package se.talrimex.one.common.data.rest.error;

import se.talrimex.one.common.data.rest.RestResponse;

public class IOError implements RestResponse.Error {

    public IOError() {

    }

    public String toDisplayFriendlyText() {
        return "Ett fel har intr\u00e4ffat io";
    }
}
