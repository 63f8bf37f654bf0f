/*
 * Gson model of a group number's main and sub numbers together with its agent and queue counters.
 * The getters format these values for display. Each *Length method returns the character count of
 * a value's decimal text, so 105 gives 3 and -5 gives 2.
 */
package se.talrimex.one.gson;

import com.google.gson.annotations.SerializedName;

public class GGroupNumberDetail {

	@SerializedName("id")
	private String id;
	
	@SerializedName("numbers")
	private Numbers numbers;
	
	@SerializedName("numberOfAgents")
	private int nAgents;
	
	@SerializedName("numberOfLoggedInAgents")
	private int nAgentsLoggedIn;
	
	@SerializedName("numberOfLoggedOffAgents")
	private int nAgentsLoggedOff;
	
	@SerializedName("queuedCalls")
	private int nQueuedCalls;
	
	@SerializedName("queueTime")
	private int nQueueTime;


	
	public String getMainNumber() {
		// Throws NullPointerException when the response had no "numbers" section.
		return numbers.getMainNumber();
	}
	
	/**
	 * Passes each sub number through appendPlus and adds ", " after it. The trailing separator is
	 * then cut off, so two numbers a and b give "a', b'", where each primed value is the
	 * appendPlus result.
	 */
	public String getSubNumbers() {

		StringBuilder result = new StringBuilder();

		for (String s : numbers.getSubNumbers()) {
			result.append( se.talrimex.one.utils.Utils.appendPlus(s) );
			result.append(", ");
		}

		// The guard leaves an empty result alone, so a group with no sub numbers returns "".
		if ( result.length() >= 2)
			result.replace(result.length()-2, result.length(), "");

		return result.toString();
	}
	


	
	/**
	 * Moves one agent from logged in to logged off, so the total stays the same. Neither counter
	 * has a lower bound, and both methods return this so calls can be chained.
	 */
	public GGroupNumberDetail decrementNumberOfLoggedInAgents() {
		nAgentsLoggedIn--;
		nAgentsLoggedOff++;
		
		return this;
	}
	
	public GGroupNumberDetail incrementNumberOfLoggedInAgents() {
		nAgentsLoggedIn++;
		nAgentsLoggedOff--;
		
		return this;
	}	
	
	public int getLoggedInAgentsCount() {
		return nAgentsLoggedIn;
	}
	
	public int getLoggedInAgentsCountLength() {
		return Integer.toString(nAgentsLoggedIn).length();
	}
	
	public int getAgentsCountLength() {
		return Integer.toString(nAgents).length();

	}	
	
	public int getAgentsCount() {
		return nAgents;
	}
	
	public int getQueuedCallsCount() {
		return nQueuedCalls;
	}
	
	public int getQueuedCallsCountLength() {
		return Integer.toString(nQueuedCalls).length();

	}
	
	public int getQueueTimeCount() {
		return nQueueTime;
	}
	
	public int getQueueTimeCountInMins() {
		// Integer division drops the remainder, so 119 gives 1 and 59 gives 0.
		return nQueueTime/60;
	}	
	
	public int getQueueTimeCountInMinsLength() {
		return Integer.toString(getQueueTimeCountInMins()).length();

	}
	
	public int getQueueTimeCountLength() {
		return Integer.toString(nQueueTime).length();
	}



	
}
