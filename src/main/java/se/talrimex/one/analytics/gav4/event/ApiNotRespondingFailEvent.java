/*
 * Labels an API failure where the API did not respond, with a caller-supplied value.
 */
package se.talrimex.one.analytics.gav4.event;

public class ApiNotRespondingFailEvent extends ApiFailEvent {
	public ApiNotRespondingFailEvent(String action, int value) {
		super(action);
		this.label = "APP-API NotResponding";
		this.value = value;
	}
}
