/*
 * Static helpers for the ConnectID flows: fixed-pattern date strings, display and E.164 formatting
 * of phone numbers with SE as the default region, digit stripping, a one-time-code length check,
 * and lookup of a number in two kinds of claimed-number lists. isValidPhoneNumber is the only
 * method built on another; it accepts exactly the numbers for which formatNumberToE164 returns
 * non-null.
 */
package se.talrimex.one.v2.connectid.util;

import android.os.Build;
import android.telephony.PhoneNumberUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import se.talrimex.one.common.data.model.MobileSubscription;
import se.talrimex.one.common.data.model.UserDetailData;

public class Utils {

    private Utils() {}


    /**
     * Year, month and day digits run together with no separators, eight characters in all.
     */
    public static String toTelenorAPIBirthdateString(Date date) {
        return new SimpleDateFormat("yyyyMMdd").format(date);
    }


    public static String toDisplayFriendlyBirthdateString(Date date) {
        return new SimpleDateFormat("d MMMM yyyy").format(date);
    }


    /**
     * Expects a two-character country prefix before the national digits, which is replaced by 0
     * and grouped 3-3-rest: 46701234567 becomes 0701-234 567. Input shorter than 10 characters
     * comes back unchanged, and null throws.
     */
    public static String toDisplayFriendlyPhoneNumberString(String phoneNumber) {
        if (phoneNumber.length() < 10) {
            return phoneNumber;
        }

        return "0" + phoneNumber.substring(2, 5) + "-" + phoneNumber.substring(5, 8) + " " + phoneNumber.substring(8);
    }


    /**
     * Both branches use SE as the default region, so a number without a country code is read as
     * Swedish. The older branch returns null when libphonenumber cannot parse the number.
     */
    public static String formatNumberToE164(String phoneNumber) {
        String e164 = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            e164 = PhoneNumberUtils.formatNumberToE164(phoneNumber, "SE");

        } else {
            try {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                Phonenumber.PhoneNumber proto = phoneUtil.parse(phoneNumber, "SE");
                e164 = phoneUtil.format(proto, PhoneNumberUtil.PhoneNumberFormat.E164);
            } catch (NumberParseException e) {
                e164 = null;
            }
        }
        return e164;
    }


    public static boolean isValidPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return false;
        }

        String e164 = formatNumberToE164(phoneNumber);
        return e164 !=null;
    }


    /**
     * Keeps only characters that Character.isDigit accepts, so +46 70-12 becomes 467012. Input
     * with no digits gives an empty string.
     */
    public static String normalizePhoneNumber(String phoneNumber) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < phoneNumber.length(); i++) {
            char c = phoneNumber.charAt(i);
            if (Character.isDigit(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }


    /**
     * Only the length is checked, so any six characters pass. Null throws.
     */
    public static boolean isValidOtp(String otp) {
        return otp.length() == 6;
    }


    /**
     * An exact string match against each entry's msisdn, so both sides must already be in the same
     * format. Entries with a null msisdn never match.
     */
    public static boolean isMsisdnInMSISDNList(String msisdn, List<UserDetailData.MSISDN> claimedList) {
        for (UserDetailData.MSISDN entry : claimedList) {
            if (msisdn.equals(entry.getMsisdn()))
                return true;
        }

        return false;
    }

    public static boolean isMsisdnInMobileSubscriptionList(String msisdn, List<MobileSubscription> claimedList) {
        for (MobileSubscription entry : claimedList) {
            if (msisdn.equals(entry.getMsisdn()))
                return true;
        }
        return false;
    }

}
