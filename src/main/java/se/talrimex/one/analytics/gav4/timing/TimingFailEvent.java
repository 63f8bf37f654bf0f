/*
 * Builds a Timing with the api_request_fail category, assigned after the superclass constructor
 * has run.
 */
package se.talrimex.one.analytics.gav4.timing;

public class TimingFailEvent extends Timing {
	private static final String API_REQUEST_FAIL = "api_request_fail";

	public TimingFailEvent(String variable, String label, long time) {
		super(variable, label, time);
		this.category = API_REQUEST_FAIL;
	}
}
