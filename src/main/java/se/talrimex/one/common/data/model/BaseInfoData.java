/*
 * Holds whether the customer is a One customer, plus the list of mobile subscriptions; there are
 * only getters, with no setters or constructor.
 */
package se.talrimex.one.common.data.model;

import java.util.List;

public class BaseInfoData {
    private boolean isOneCustomer;
    private List<MobileSubscription> mobileSubscriptions;

    public boolean isOneCustomer() {
        return isOneCustomer;
    }

    public List<MobileSubscription> getMobileSubscriptions() {
        return mobileSubscriptions;
    }
}
