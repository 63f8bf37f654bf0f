/*
 * Sets an "HTTP ErrorCode:" label, for example "HTTP ErrorCode:404", under the request-failure
 * category.
 */
package se.talrimex.one.analytics.gav4.event;

public class HttpErrorFailEvent extends RequestFailEvent {
	public HttpErrorFailEvent(String action, int errorCode, int value) {
		super(action);
		this.label = "HTTP ErrorCode:" + errorCode;
		this.value = value;
	}
}
