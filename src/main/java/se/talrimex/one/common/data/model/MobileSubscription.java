/*
 * Describes one mobile subscription: two integer ids, the number, the user's name parts, the price
 * plan, account and contract strings, a binding end date kept as text, and four ownership and type
 * flags, all exposed through getters only.
 */
package se.talrimex.one.common.data.model;

public class MobileSubscription {
    /**
     * subsId and subscriptionId are separate fields returned independently; nothing here links
     * them.
     */
    private int subsId;
    private int subscriptionId;
    private String msisdn;
    private String usernameFirst;
    private String usernameLast;
    private String priceplanCode;
    private String account;
    private String contract;
    private String activeSubscriptionForm;
    private String subscriptionType;
    /**
     * Returned as raw text, so any date parsing is left to callers.
     */
    private String bindingEndDate;
    /**
     * Unset boolean fields stay false, so a missing flag reads as false.
     */
    private boolean isOwnerOfSubscription;
    private boolean isUserOfSubscription;
    private boolean isFamilyEnabledPriceplan;
    private boolean isCorporateSubscription;

    public int getSubsId() {
        return subsId;
    }

    public int getSubscriptionId() {
        return subscriptionId;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getUsernameFirst() {
        return usernameFirst;
    }

    public String getUsernameLast() {
        return usernameLast;
    }

    public String getPriceplanCode() {
        return priceplanCode;
    }

    public String getAccount() {
        return account;
    }

    public String getContract() {
        return contract;
    }

    public String getActiveSubscriptionForm() {
        return activeSubscriptionForm;
    }

    public String getSubscriptionType() {
        return subscriptionType;
    }

    public String getBindingEndDate() {
        return bindingEndDate;
    }

    public boolean isOwnerOfSubscription() {
        return isOwnerOfSubscription;
    }

    public boolean isUserOfSubscription() {
        return isUserOfSubscription;
    }

    public boolean isFamilyEnabledPriceplan() {
        return isFamilyEnabledPriceplan;
    }

    public boolean isCorporateSubscription() {
        return isCorporateSubscription;
    }

}
