/*
 * Measures wall-clock time elapsed since construction.
 */
package se.talrimex.one.utils;

public class Stopwatch {

	private final long startTime;

	public Stopwatch() {
		startTime = System.currentTimeMillis();
	}

	public long elapsedTimeInMillis() {
		return System.currentTimeMillis() - startTime;
	}

	public double elapsedTimeInSeconds() {
		// Converts milliseconds to fractional seconds, so 1500 ms gives 1.5.
		return (double)elapsedTimeInMillis() / 1000;
	}
}
