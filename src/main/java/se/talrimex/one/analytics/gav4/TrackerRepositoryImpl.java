/*
 * Lazily creates one Google Analytics Tracker, keyed by the configured analytics key, and serves
 * it through a process-wide instance. The first getInstance call builds it from GlobalState's
 * context, and later calls return the same object.
 */
package se.talrimex.one.analytics.gav4;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import se.talrimex.one.GlobalState;
import se.talrimex.one.constants.Constants;

public class TrackerRepositoryImpl implements TrackerRepository {

	/**
	 * Stays null until the first getInstance call and is never reset afterwards.
	 */
	private static TrackerRepositoryImpl instance;

	private final Tracker tracker;

	public static TrackerRepository getInstance() {
		if (instance == null) {
			instance = new TrackerRepositoryImpl(GlobalState.getContext());
		}
		return instance;
	}

	private TrackerRepositoryImpl(Context context) {
		// newTracker runs once per instance, so every caller shares this tracker.
		this.tracker = GoogleAnalytics.getInstance(context).newTracker(Constants.getAnalyticsKey());
	}

	@Override
	public Tracker getTracker() {
		return tracker;
	}
}
