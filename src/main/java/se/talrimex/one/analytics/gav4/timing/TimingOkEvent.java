/*
 * Builds a Timing tagged api_request_ok, the same string RequestOkEvent uses.
 */
package se.talrimex.one.analytics.gav4.timing;

public class TimingOkEvent extends Timing {
	private static final String API_REQUEST_OK = "api_request_ok";

	public TimingOkEvent(String variable, String label, long time) {
		super(variable, label, time);
		this.category = API_REQUEST_OK;
	}
}
