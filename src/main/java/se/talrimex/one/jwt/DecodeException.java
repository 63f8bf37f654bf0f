/*
 * Unchecked failure for unreadable token payload data, constructible only within this package.
 */
package se.talrimex.one.jwt;

public class DecodeException extends RuntimeException {

    DecodeException(String detailMessage) {
        super(detailMessage);
    }

    DecodeException(String message, Throwable cause) {
        super(message, cause);
    }

}
