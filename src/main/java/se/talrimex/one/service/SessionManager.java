package se.talrimex.one.service;

import android.content.Context;
import android.util.Log;

import se.talrimex.one.OneApplication;
import se.talrimex.one.utils.Preferences;

public class SessionManager {

    private static final String THRESHOLD_TIME_STAMP = "THRESHOLD_TIME_STAMP";
    // 100 years in milliseconds
    private static final long INACTIVITY_THRESHOLD = 3153600000000L;

    // make session valid on next check
    static void resetSessionValidation(Context appContext) {
        Preferences.write(appContext, THRESHOLD_TIME_STAMP, -1L);
    }

    /**
     * Checks if the session is still valid based on last user activity
     *
     * @param appContext
     * @return true if session is valid, false if user activity has exceeded the threshold
     */
    static boolean isSessionValid(Context appContext) {
        long now = System.currentTimeMillis();
        long prev = Preferences.readLong(appContext, THRESHOLD_TIME_STAMP, -1L);
        boolean retVal = false;

        if (appContext != null) {
            OneApplication app = (OneApplication) appContext.getApplicationContext();
            String password = app.getPassword();

            String username = app.getUsername();
            String msisdn = app.getMSISDN();
            if (password == null && prev == -1) {
                Log.d("Telenor One", "Context " + appContext);
                retVal = true;
            } else {
                boolean expired = prev != -1 && Math.abs(now - prev) > INACTIVITY_THRESHOLD;
                boolean isAuthenticationValid = password != null && username != null && msisdn != null;
                if (expired || !isAuthenticationValid) {
                    retVal = false;
                } else {
                    retVal = true;
                    Preferences.write(appContext, THRESHOLD_TIME_STAMP, now);
                }
            }
        }
        return retVal;
    }
}
