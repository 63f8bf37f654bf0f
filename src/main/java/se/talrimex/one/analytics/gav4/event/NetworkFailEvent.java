/*
 * Labels a failed request as "NETWORK NotAvailable" and stores the given value.
 */
package se.talrimex.one.analytics.gav4.event;

public class NetworkFailEvent extends RequestFailEvent {
	public NetworkFailEvent(String action, int value) {
		super(action);
		this.label = "NETWORK NotAvailable";
		this.value = value;
	}
}
