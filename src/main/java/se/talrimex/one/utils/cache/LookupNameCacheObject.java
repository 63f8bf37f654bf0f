/*
 * Cache entry mapping a phone number, used as its key, to its lookup Result.
 */
package se.talrimex.one.utils.cache;

import se.talrimex.one.utils.Result;

public class LookupNameCacheObject implements Cacheable {

	private String number;
	private Result result;

	@Override
	public String getKey() {
		return number;
	}

	public Result getResult() {
		return result;
	}

	public LookupNameCacheObject(String number, Result result) {
		this.number = number;
		this.result = result;
	}

	@Override
	public boolean isExpired() {
		// Never reports expiry, so the entry stays until a put under the same number replaces it.
		return false;
	}
}
