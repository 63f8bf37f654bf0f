/*
 * Declares a single accessor for an analytics Tracker.
 */
package se.talrimex.one.analytics.gav4;

import com.google.android.gms.analytics.Tracker;

public interface TrackerRepository {
	Tracker getTracker();
}
