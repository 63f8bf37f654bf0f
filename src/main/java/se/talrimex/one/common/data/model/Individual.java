/*
 * Holds a person's record: an integer IAM id, identity and contact strings, dates kept as unparsed
 * text, and a list of roles.
 */
package se.talrimex.one.common.data.model;

import java.util.List;

public class Individual {
    private int iamId;
    private String pnr;
    private String connectId;
    private String ownerClaimDate;
    private String contactPhone;
    private String contactEmail;
    private String birthDate;
    private List<Role> roles;

    public int getIamId() {
        return iamId;
    }

    public String getPnr() {
        return pnr;
    }

    public String getConnectId() {
        return connectId;
    }

    public String getOwnerClaimDate() {
        return ownerClaimDate;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public List<Role> getRoles() {
        return roles;
    }

    /**
     * Role is private, so code outside Individual receives getRoles as a List whose element type
     * it cannot name, and can only treat the elements as Object.
     */
    private static class Role {
        private String role;
        private String id;

        public String getRole() {
            return role;
        }

        public String getId() {
            return id;
        }
    }
}
