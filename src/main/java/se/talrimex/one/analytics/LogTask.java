/*
 * Sorts the outcome of one finished network request into a case and reports it three ways: a
 * Google Analytics event and a timing hit through GAV4Wrapper, and a row in the traffic database.
 * run checks the cases in a fixed order: status -1, then status -2, then an error body, then a
 * non-ok status. Any request that matches none of these is reported as a success. For status -2 it
 * pings an outside host to tell an API outage apart from a network outage. That blocking network
 * call is something Android does not allow on the main thread.
 */
package se.talrimex.one.analytics;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import se.talrimex.one.OneApplication;
import se.talrimex.one.analytics.gav4.event.ApiErrorFailEvent;
import se.talrimex.one.analytics.gav4.event.ApiNotRespondingFailEvent;
import se.talrimex.one.analytics.gav4.event.Event;
import se.talrimex.one.analytics.gav4.event.HttpErrorFailEvent;
import se.talrimex.one.analytics.gav4.event.NetworkFailEvent;
import se.talrimex.one.analytics.gav4.event.RequestOkEvent;
import se.talrimex.one.analytics.gav4.timing.TimingFailEvent;
import se.talrimex.one.analytics.gav4.timing.TimingOkEvent;
import se.talrimex.one.db.traffic.TrafficDbHelper;
import se.talrimex.one.net.Response;
import se.talrimex.one.net.json.ErrorResponse;
import se.talrimex.one.utils.NetworkUtils;

public class LogTask implements Runnable {

    private final Context context;
    private final LogTaskBundle bundle;

    private static final String TAG = LogTask.class.getSimpleName();
    /**
     * This outside host is probed with a HEAD request to judge whether the device can reach the
     * internet at all.
     */
    private static final String PING_URL = "http://www.google.com";


    public LogTask(Context context, LogTaskBundle bundle) {
        this.context = context;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        // Without a response there is nothing to sort, so nothing is tracked or logged.
        if (bundle.getResponse() == null) {
            return;
        }

        String carrier = NetworkUtils.getNetworkClass(context);
        // The application context is cast to OneApplication, so any other application type throws
        // ClassCastException here.
        String user = ((OneApplication)context.getApplicationContext()).getUsername();

        // Every failure branch logs a traffic row of type 1 and sends a TimingFailEvent, then
        // returns. The success path at the end runs only when no check matched.
        if (bundle.getResponse().getHttpStatusCode() == -1) {
            /* If error code is "-1", we track it as FAIL_HTTP_ERROR. */
            HttpErrorFailEvent failEvent = new HttpErrorFailEvent(
                    bundle.getDescriptiveEndpoint(), -1, bundle.getSignalStrength());
            GAV4Wrapper.TrackEvent(context, failEvent);
            logTraffic(user, 1, carrier, failEvent);
            GAV4Wrapper.TrackTiming(context, new TimingFailEvent(
                    bundle.getDescriptiveEndpoint(), carrier, bundle.getResponse().getResponseTime()));
            return;
        } else if (bundle.getResponse().getHttpStatusCode() == -2) {
            /* If error code is "-2", API is not responding, ping an external host to see if the network is down
             * If the network is up, we track it as FAIL_API_NOT_RESPONDING
             * If the network is down, we track it as FAIL_NETWORK */

            // Ping an external host
            int pingResult = -1;
            HttpURLConnection connection = null;

            // A HEAD request fetches only the status line and headers, so the probe transfers no
            // body.
            try {
                URL url = new URL(PING_URL);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("HEAD");
                pingResult = connection.getResponseCode();
            } catch (IOException e) {
                // Any I/O failure, including a host that cannot be reached, leaves -1, which is
                // later treated as the network being down.
                pingResult = -1;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            Log.d(TAG, "Pinging " + PING_URL + " responseCode:" + pingResult);

            // Any 2xx or 3xx reply, for example 200 or a 301 redirect, means the internet is
            // reachable, so the fault is put on the API. A result of -1 or any 4xx or 5xx code
            // counts as a network failure.
            if (pingResult >= 200 && pingResult <= 399) {
                /* FAIL_API_NOT_RESPONDING */
                ApiNotRespondingFailEvent failEvent = new ApiNotRespondingFailEvent(
                        bundle.getDescriptiveEndpoint(), bundle.getSignalStrength());
                GAV4Wrapper.TrackEvent(context, failEvent);
                logTraffic(user, 1, carrier, failEvent);
            } else {
                /* FAIL_NETWORK */
                NetworkFailEvent failEvent = new NetworkFailEvent(
                        bundle.getDescriptiveEndpoint(), bundle.getSignalStrength());
                GAV4Wrapper.TrackEvent(context, failEvent);
                logTraffic(user, 1, carrier, failEvent);
            }
            GAV4Wrapper.TrackTiming(context, new TimingFailEvent(
                    bundle.getDescriptiveEndpoint(), carrier, bundle.getResponse().getResponseTime()));
            return;
        }

        // A non-null result is reported as an API error before the HTTP status is checked. Such a
        // response therefore never reaches the HTTP-error or success branches, even if its status
        // is ok.
        ErrorResponse errorResponse = ErrorResponse.buildErrorResponse(bundle.getResponse().getMessage());
        if (errorResponse != null) {
            /* If we have an error message, then we track the failure here */
            ApiErrorFailEvent failEvent = new ApiErrorFailEvent(bundle.getDescriptiveEndpoint(),
                    errorResponse.getCode(),
                    errorResponse.getDescription(),
                    bundle.getSignalStrength());

            // Error 509 on "calls/delete" is not tracked as an event
            if (!bundle.getDescriptiveEndpoint().equals("calls/delete")
                    || errorResponse.getCode() != 509) {
                GAV4Wrapper.TrackEvent(context, failEvent);
            }
            logTraffic(user, 1, carrier, failEvent);

            GAV4Wrapper.TrackTiming(context, new TimingFailEvent(
                    bundle.getDescriptiveEndpoint(), carrier, bundle.getResponse().getResponseTime()));
            return;
        }

        if (!bundle.getResponse().isStatusOk()) {
            /* If the status is not ok, we track it as FAIL_HTTP_ERROR. */
            HttpErrorFailEvent failEvent = new HttpErrorFailEvent(bundle.getDescriptiveEndpoint(),
                    bundle.getResponse().getHttpStatusCode(), bundle.getSignalStrength());
            GAV4Wrapper.TrackEvent(context, failEvent);
            logTraffic(user, 1, carrier, failEvent);
            GAV4Wrapper.TrackTiming(context, new TimingFailEvent(
                    bundle.getDescriptiveEndpoint(), carrier, bundle.getResponse().getResponseTime()));
            return;
        }

        // No failure occured, track as REQUEST_OK
        RequestOkEvent okEvent = new RequestOkEvent(
                bundle.getDescriptiveEndpoint(), bundle.getSignalStrength());
        GAV4Wrapper.TrackEvent(context, okEvent);
        // Type 0 marks the row as ok, against the 1 written by every failure branch.
        logTraffic(user, 0, carrier, okEvent);
        GAV4Wrapper.TrackTiming(context, new TimingOkEvent(
                bundle.getDescriptiveEndpoint(), carrier, bundle.getResponse().getResponseTime()));
    }

    /** Keeps the call in the traffic log that the feedback report shows (type 0 ok, 1 failed). */
    private void logTraffic(String user, int type, String carrier, Event event) {
        // The database gets the raw endpoint from the Response, while the Analytics hits use the
        // bundle's descriptive endpoint. The response time is cast to int for storage.
        TrafficDbHelper.insert(context, user, type, bundle.getResponse().getEndpoint(), carrier,
                (int) bundle.getResponse().getResponseTime(), event);
    }

    /**
     * Holds everything a LogTask needs and is immutable: the request's intent, its response, a
     * descriptive endpoint name for the Analytics hits and the signal strength in dBm.
     */
    public static class LogTaskBundle {
        private final Intent intent;
        private final Response response;
        private final String endpoint;
        private final int dBm;

        /** Reads the endpoint from the intent. The dBm is then set to 99. */
        public LogTaskBundle(Intent intent, Response response) {
            this.intent = intent;
            this.response = response;
            // Intent.getStringExtra returns null when the extra is missing, which leaves the
            // endpoint null.
            this.endpoint = intent.getStringExtra("INTENT_EXTRA_DESCRIPTIVE_ENDPOINT");
            this.dBm = 99;
        }

        /**
         * Lets the caller supply the endpoint and signal strength directly instead of reading them
         * from the intent.
         */
        public LogTaskBundle(Intent intent, Response response, String endpoint, int dBm) {
            this.intent = intent;
            this.response = response;
            this.endpoint = endpoint;
            this.dBm = dBm;
        }

        public Intent getIntent() {
            return intent;
        }

        public Response getResponse() {
            return response;
        }

        public String getDescriptiveEndpoint() {
            return endpoint;
        }

        public int getSignalStrength() {
            return dBm;
        }
    }
}
