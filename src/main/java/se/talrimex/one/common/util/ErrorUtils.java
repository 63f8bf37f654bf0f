/*
 * Classifies RestResponse.Error values by code. Each public predicate fixes one number and
 * delegates to one of three private checks. API codes come from the parsed ErrorResponse inside an
 * APIError, and Connect ID codes from the response held by a ConnectIdError. HTTP codes come from
 * getCode on an APIError, ConnectIdError or ParseError. Any other error type yields false, and so
 * does null, because instanceof fails on null.
 */
package se.talrimex.one.common.util;

import se.talrimex.one.common.data.model.ErrorResponse;
import se.talrimex.one.common.data.rest.RestResponse;
import se.talrimex.one.common.data.rest.error.APIError;
import se.talrimex.one.common.data.rest.error.ConnectIdError;
import se.talrimex.one.common.data.rest.error.ParseError;

/**
 * A helper class, containing utility functions related to error handling and parsing.
 */
public class ErrorUtils {

	/**
	 * The private constructor keeps this static-only helper from being instantiated.
	 */
	private ErrorUtils() {
	}


	///////////////////////////////////////////////////////////////////////////
	// Selections
	///////////////////////////////////////////////////////////////////////////

	public static boolean isApiErrorCode3( RestResponse.Error error ) {
		return isApiErrorCode( error, 3 );
	}

	public static boolean isApiErrorCode4( RestResponse.Error error ) {
		return isApiErrorCode( error, 4 );
	}

	public static boolean isApiErrorCode156( RestResponse.Error error ) {
		return isApiErrorCode( error, 156 );
	}

	public static boolean isApiErrorCode157( RestResponse.Error error ) {
		return isApiErrorCode( error, 157 );
	}

	public static boolean isConnectIdErrorCode4007( RestResponse.Error error ) {
		return isConnectIdErrorCode( error, 4007 );
	}

	public static boolean isHttpErrorCode400( RestResponse.Error error ) {
		return isHttpErrorCode( error, 400 );
	}

	public static boolean isHttpErrorCode404( RestResponse.Error error ) {
		return isHttpErrorCode( error, 404 );
	}


	///////////////////////////////////////////////////////////////////////////
	// Internal
	///////////////////////////////////////////////////////////////////////////

	private static boolean isApiErrorCode( RestResponse.Error error, int errorCode ) {
		// The API code lives in the response body, not in the HTTP status, so the two checks can
		// disagree on the same error.
		if ( error instanceof APIError ) {
			ErrorResponse.Error apiError = ((APIError) error).getErrorResponse().getError();
			// An ErrorResponse with no inner error counts as a non-match rather than throwing.
			return ( apiError != null ) && ( apiError.getErrorCode() == errorCode );
		}
		return false;
	}

	private static boolean isConnectIdErrorCode( RestResponse.Error error, int errorCode ) {
		if ( error instanceof ConnectIdError ) {
			return ( (ConnectIdError) error ).getConnectIdErrorResponse().getErrorCode() == errorCode;
		}
		return false;
	}

	private static boolean isHttpErrorCode( RestResponse.Error error, int httpErrorCode ) {
		// For example, an APIError with HTTP 404 makes isHttpErrorCode404 true whatever its body
		// code is, while isApiErrorCode4 looks only at the body code.
		if ( error instanceof APIError ) {
			return ( (APIError) error ).getCode() == httpErrorCode;
		} else if ( error instanceof ConnectIdError ) {
			return ( (ConnectIdError) error ).getCode() == httpErrorCode;
		} else if ( error instanceof ParseError ) {
			return ( (ParseError) error ).getCode() == httpErrorCode;
		}
		return false;
	}
}
