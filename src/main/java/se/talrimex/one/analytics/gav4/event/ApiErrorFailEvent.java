/*
 * Builds a failed-request event whose label carries the API error code and description, for
 * example "APP-API ErrorCode:5, ErrorDescription:Timeout".
 */
package se.talrimex.one.analytics.gav4.event;

public class ApiErrorFailEvent extends ApiFailEvent {
	public ApiErrorFailEvent(String action, int errorCode, String errorDescription, int value) {
		super(action);
		this.label = "APP-API ErrorCode:" + errorCode + ", ErrorDescription:" + errorDescription;
		this.value = value;
	}
}
