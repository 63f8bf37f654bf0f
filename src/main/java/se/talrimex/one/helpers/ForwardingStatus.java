/*
 * Maps each forwarding status (inactive, to voicemail, to a number) to the string resource that
 * getForwardingStatus returns for it.
 */
package se.talrimex.one.helpers;

import se.talrimex.one.R;

public enum ForwardingStatus {
    INACTIVE(R.string.fwd_inactive),
    VOICEMAIL(R.string.fwd_voicemail),
    MSISDN(R.string.fwd_msisdn);

    private int mStatusRes;

    private ForwardingStatus(int statusRes) {
        mStatusRes = statusRes;
    }

    public int getForwardingStatus() {
        return mStatusRes;
    }
}
