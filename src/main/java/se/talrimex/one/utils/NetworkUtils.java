/*
 * Reads the network state for the connectivity banner and the traffic log: the class of the
 * active network and the signal strength in dBm (99 when unknown).
 */
package se.talrimex.one.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

public class NetworkUtils {

    /**
     * Used as the unknown result for both dBm paths. It is the same value the platform reports for
     * an unknown GSM reading in ASU, so that value can be passed through unchanged.
     */
    public static final int UNKNOWN_DBM = 99;

    public static int getDbm(SignalStrength signalStrength) {
        if (signalStrength == null) {
            return UNKNOWN_DBM;
        }
        if (signalStrength.isGsm()) {
            int asu = signalStrength.getGsmSignalStrength();
            // ASU converts linearly to dBm: 0 gives -113, and 20 gives -113 + 40 = -73. The
            // unknown 99 is returned as is, not turned into -113 + 198 = 85.
            return asu == UNKNOWN_DBM ? UNKNOWN_DBM : -113 + 2 * asu;
        }
        // Any non-GSM reading is returned as the CDMA dBm directly, with no unknown check.
        return signalStrength.getCdmaDbm();
    }

    /**
     * @return "WIFI", "2G", "3G", "4G", or "NO_NETWORK" when there is no connected network or its
     * class is unknown
     */
    public static String getNetworkClass(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network, so the method
        // returns NO_NETWORK instead of failing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NO_NETWORK";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Any other connected transport, such as Ethernet or Bluetooth, is also reported as
        // NO_NETWORK.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "NO_NETWORK";
        }
        // Mobile subtypes are grouped by generation. Subtypes not listed, including
        // NETWORK_TYPE_UNKNOWN, fall to the default.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            default:
                return "NO_NETWORK";
        }
    }
}
