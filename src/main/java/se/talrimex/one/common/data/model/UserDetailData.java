/*
 * Details of a user account: username, email, an email consent flag and the numbers tied to the
 * account. An MSISDN is built either empty or from a MobileSubscription, copying its number and
 * the first and last user names.
 */
package se.talrimex.one.common.data.model;

import java.util.List;

public class UserDetailData {
    private String username;
    private String email;
    private boolean allowEmail;
    private List<MSISDN> msisdns;

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public List<MSISDN> getMsisdns() {
        return msisdns;
    }

    public static class MSISDN {
        private String msisdn;
        private String firstName;
        private String lastName;

        public MSISDN() {
        }

        public MSISDN(MobileSubscription mobileSubscription) {
            this.msisdn = mobileSubscription.getMsisdn();
            this.firstName = mobileSubscription.getUsernameFirst();
            this.lastName = mobileSubscription.getUsernameLast();
        }

        public String getMsisdn() {
            return msisdn;
        }
    }
}
