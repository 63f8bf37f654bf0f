/*
 * Wraps a nested postpaid-specific block whose only value is a subscription class string;
 * getMobilePostpaidSpecific returns null when the block is absent.
 */
package se.talrimex.one.common.data.model;

public class SubscriptionData {
    private MobilePostpaidSpecific mobilePostpaidSpecific;

    public MobilePostpaidSpecific getMobilePostpaidSpecific() {
        return mobilePostpaidSpecific;
    }

    public static class MobilePostpaidSpecific {
        private String subscriptionClass;

        public String getSubscriptionClass() {
            return subscriptionClass;
        }
    }
}
