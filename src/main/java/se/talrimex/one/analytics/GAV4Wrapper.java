/*
 * Sends the gav4 Event and Timing objects as Google Analytics event and timing hits on the tracker
 * from TrackerRepositoryImpl. LogTask uses it to report the outcome and duration of each request.
 */
package se.talrimex.one.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import se.talrimex.one.analytics.gav4.TrackerRepositoryImpl;
import se.talrimex.one.analytics.gav4.event.Event;
import se.talrimex.one.analytics.gav4.screen.Screen;
import se.talrimex.one.analytics.gav4.timing.Timing;

public class GAV4Wrapper {

    private static final String TAG = GAV4Wrapper.class.getSimpleName();

    /**
     * Has no null checks, so a null context throws NullPointerException at getApplicationContext.
     * Each hit field is taken from the matching Event getter.
     */
    public static void TrackEvent(Context context, Event event) {
        final GoogleAnalytics googleAnalytics = GoogleAnalytics
                .getInstance(context.getApplicationContext());
        Tracker t = TrackerRepositoryImpl.getInstance().getTracker();

        t.send(new HitBuilders.EventBuilder()
                .setCategory(event.getCategory())
                .setAction(event.getAction())
                .setLabel(event.getLabel())
                .setValue(event.getValue())
                .build());
    }

    public static void TrackTiming(Context context, Timing timing) {
        final GoogleAnalytics googleAnalytics = GoogleAnalytics
                .getInstance(context.getApplicationContext());
        Tracker t = TrackerRepositoryImpl.getInstance().getTracker();

        // The timing's name becomes the Google Analytics timing variable, and its value becomes
        // the measured time.
        t.send(new HitBuilders.TimingBuilder()
                .setCategory(timing.getCategory())
                .setValue(timing.getValue())
                .setVariable(timing.getName())
                .setLabel(timing.getLabel())
                .build());
    }

    public static void TrackScreen(Context context, Screen screen) {
        //TODO: add implementation
    }
}
