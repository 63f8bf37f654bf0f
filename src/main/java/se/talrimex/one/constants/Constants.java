/*
 * The app's settings, read from system properties so that a run can point the app at a server of
 * its own. The base URL is the root of the REST API, ending in "/c/".
 */
package se.talrimex.one.constants;

public class Constants {

    public static String getBaseUrl() {
        return System.getProperty("one.baseUrl", "http://localhost:8080/c/");
    }

    public static String getApiUsername() {
        return System.getProperty("one.apiUsername", "one-android");
    }

    public static String getApiPassword() {
        return System.getProperty("one.apiPassword", "one-android");
    }

    public static String getApiXVersion() {
        return System.getProperty("one.apiXVersion", "2");
    }

    public static String getApiClientId() {
        return System.getProperty("one.apiClientId", "one-android");
    }

    public static String getAnalyticsKey() {
        return System.getProperty("one.analyticsKey", "analytics-key");
    }

    public static String getYoutubeKey() {
        return System.getProperty("one.youtubeKey", "youtube-key");
    }
}
