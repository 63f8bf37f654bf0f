/*
 * Builds a successful-request event with the api_request_ok category and a caller-given value.
 */
package se.talrimex.one.analytics.gav4.event;

public class RequestOkEvent extends Event {

	private static final String API_REQUEST_OK = "api_request_ok";

	public RequestOkEvent(String action, int value) {
		super(action);
		this.category = API_REQUEST_OK;
		this.value = value;
	}
}
