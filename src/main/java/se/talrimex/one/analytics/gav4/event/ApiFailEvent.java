/*
 * Groups API-level failures under RequestFailEvent's category without adding any fields.
 */
package se.talrimex.one.analytics.gav4.event;

public abstract class ApiFailEvent extends RequestFailEvent {
	public ApiFailEvent(String action) {
		super(action);
	}
}
