/*
 * Defines the three call-forwarding conditions. Each one pairs a display string resource with a
 * fixed type name that serves as its text form, and toForwardType turns such a name back into a
 * constant.
 */
package se.talrimex.one.helpers;

import se.talrimex.one.R;


public enum ForwardType {
    UNCONDITIONAL(R.string.cf_forward_type_unconditional, "UNCONDITIONAL"),
    BUSY(R.string.cf_forward_type_busy, "BUSY"),
    NO_ANSWER(R.string.cf_forward_typ_no_answer, "NO_ANSWER");

    private int mStringRes;
    private String mTypeName;

    private ForwardType(int stringRes,
                         String name) {
        mStringRes = stringRes;
        mTypeName = name;
    }

    public int getStringResource() {
        return mStringRes;
    }

    public String getTypeName() {
        return mTypeName;
    }

    /**
     * True only for NO_ANSWER; the other two conditions return false.
     */
    public boolean showNumberOfSignals() {
        return this.equals(NO_ANSWER);
    }

    /**
     * Matching uses String.equals, so it is exact and case-sensitive. A name that matches no
     * constant, including null, throws AssertionError instead of returning null.
     */
    public static ForwardType toForwardType(String typeName) {
        ForwardType result = null;
        for (ForwardType current : ForwardType.values()) {
            if (current.getTypeName().equals(typeName)) {
                result = current;
                break;
            }
        }

        if (result == null) {
            throw new AssertionError("Type name: '" + typeName + "' did not match any forward type - lets crash!");
        }

        return result;
    }
}
