/*
 * Sets the shared category string that every failed-request event subclass inherits.
 */
package se.talrimex.one.analytics.gav4.event;

public abstract class RequestFailEvent extends Event {
	private static final String API_REQUEST_FAIL = "api_request_fail";

	public RequestFailEvent(String action) {
		super(action);
		this.category = API_REQUEST_FAIL;
	}
}
