/*
 * Cache entry holding a conference start time. It is stored under one fixed key, so a new put
 * replaces the previous entry.
 */
package se.talrimex.one.utils.cache;

public class ConferenceTimeCacheObject implements Cacheable {
	public static final String KEY = "ConferenceTimeCacheObject";

	private long startTime;

	public long getTime() {
		return startTime;
	}

	public ConferenceTimeCacheObject(long time) {
		startTime = time;
	}

	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	public boolean isExpired() {
		// Never reports expiry, so it stays cached until replaced.
		return false;
	}
}
