/*
 * Sends Google Analytics hits through the tracker held by TrackerRepositoryImpl. trackEvent turns
 * an AnalyticsEvent and an optional value into an event hit. The two trackException overloads send
 * exception hits that carry a description and a fatal flag. Each method returns without sending
 * anything when the context or its main argument is null.
 */
package se.talrimex.one.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import se.talrimex.one.analytics.gav4.TrackerRepositoryImpl;

/**
 * Wrapper used to make Google Analytics a bit easier to use.
 */
public class AnalyticsWrapper {

    /**
     * Please do not instantiate.
     */
    private AnalyticsWrapper () {

    }

    /**
     * Reads the category, action and label that the event holds at call time, so an earlier append
     * call on the same constant shows up in this hit.
     */
    public static void trackEvent(Context context, AnalyticsEvent event, Long value) {
        if (event == null || context == null) {
            return;
        }

        final GoogleAnalytics googleAnalytics = GoogleAnalytics
                .getInstance(context.getApplicationContext());
        Tracker t = TrackerRepositoryImpl.getInstance().getTracker();
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory(event.category)
                .setAction(event.action)
                .setLabel(event.label);
        // The value is only set when one is given, because passing a null Long into the builder's
        // long parameter would unbox it and throw NullPointerException; without it the hit has no
        // value field.
        if (value != null) {
            builder.setValue(value);
        }
        t.send(builder.build());
    }


    /**
     * The throwable only decides whether anything is sent; the hit's description is the message
     * alone, with no stack trace from the throwable.
     */
    public static void trackException(Context context, String message, Throwable throwable, boolean fatal) {
        if (throwable == null || context == null ) {
            return;
        }

        final GoogleAnalytics googleAnalytics = GoogleAnalytics
                .getInstance(context.getApplicationContext());
        Tracker t = TrackerRepositoryImpl.getInstance().getTracker();
        t.send(new HitBuilders.ExceptionBuilder()
                .setDescription(message)
                .setFatal(fatal)
                .build());
    }

    /**
     * Sends only the given message as the exception description, without a stack trace.
     */
    public static void trackException(Context context, String message, boolean fatal) {
        // Here the message is the one required argument, since it becomes the whole description of
        // the hit.
        if (message == null || context == null ) {
            return;
        }

        Date d = new Date(System.currentTimeMillis());
        DateFormat dateFormat = SimpleDateFormat.getInstance();
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        String stackTrace = message + " at " + dateFormat.format(d) + " GMT";

        final GoogleAnalytics googleAnalytics = GoogleAnalytics
                .getInstance(context.getApplicationContext());
        Tracker t = TrackerRepositoryImpl.getInstance().getTracker();
        t.send(new HitBuilders.ExceptionBuilder()
                .setDescription(message)
                .setFatal(fatal)
                .build());
    }

}
