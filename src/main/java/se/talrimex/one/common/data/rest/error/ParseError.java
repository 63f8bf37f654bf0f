/*
 * Holds a code and a body. The display text is a fixed message ending with the code in
 * parentheses; for example, code 500 ends in "(500)".
 */
package se.talrimex.one.common.data.rest.error;

import se.talrimex.one.common.data.rest.RestResponse;

public class ParseError implements RestResponse.Error {

    private final int code;
    private final String body;

    public ParseError(final int code, final String body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String toDisplayFriendlyText() {
        return "Ett fel har intr\u00e4ffat (" + code + ")";
    }
}
