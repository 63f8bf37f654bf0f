/*
 * A plain stand-in for the Google Analytics tracker, so the app runs under Robolectric. send()
 * sends nothing: it keeps a copy of the hit, with "trackingId" added, in one list for the whole
 * process. Tests read the hits in order with Tracker.getSentHits() and empty the list with
 * Tracker.clearSentHits(). The keys of a hit are those HitBuilders writes.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private static final List<Map<String, String>> sentHits = new ArrayList<>();

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("trackingId", trackingId);
        synchronized (sentHits) {
            sentHits.add(hit);
        }
    }

    public static List<Map<String, String>> getSentHits() {
        synchronized (sentHits) {
            return new ArrayList<>(sentHits);
        }
    }

    public static void clearSentHits() {
        synchronized (sentHits) {
            sentHits.clear();
        }
    }
}
