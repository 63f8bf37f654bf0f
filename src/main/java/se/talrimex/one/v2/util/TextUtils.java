/*
 * Holds static text helpers: one prefixes a phone number with "+", and the others wrap text in a
 * span that draws it in a font loaded from the app's assets.
 */
package se.talrimex.one.v2.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class TextUtils {
    private TextUtils() {
        // Util class
    }

    /**
     * Adds "+" only to numbers with no leading "+" or "0" and at least 8 characters. For example,
     * "46701234567" becomes "+46701234567", while "0701234567" and "1234567" (7 characters) are
     * returned unchanged. The argument must not be null.
     */
    public static String plusify(String msisdn) {
       if(!(msisdn.startsWith("+") || msisdn.startsWith("0")) && msisdn.length() >= 8){
           return "+" + msisdn;
       }
        return msisdn;
    }

    public static SpannableString asTelenorFont(Context context, String text) {

        // The font is loaded by asset path on every call.
        CalligraphyTypefaceSpan span = new CalligraphyTypefaceSpan(TypefaceUtils.load(context.getAssets(), "fonts/Telenor.otf"));
        return span(span, text);
    }

    public static SpannableString asTelenorLigtFont(Context context, String text) {

        CalligraphyTypefaceSpan span = new CalligraphyTypefaceSpan(TypefaceUtils.load(context.getAssets(), "fonts/TelenorLight.otf"));
        return span(span, text);
    }

    public static SpannableString asTelenorBoldFont(Context context, String text) {

        CalligraphyTypefaceSpan span = new CalligraphyTypefaceSpan(TypefaceUtils.load(context.getAssets(), "fonts/Telenor-Bold.otf"));
        return span(span, text);
    }

    private static SpannableString span(CalligraphyTypefaceSpan span, String text) {
        SpannableString span1 = new SpannableString(text);
        // The span covers the whole text; SPAN_EXCLUSIVE_EXCLUSIVE means text later inserted at
        // either end is not styled.
        span1.setSpan(span, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span1;
    }

}
