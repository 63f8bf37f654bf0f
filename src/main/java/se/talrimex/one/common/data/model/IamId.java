/*
 * Holds a single integer IAM id, which is 0 if it was never set.
 */
package se.talrimex.one.common.data.model;

public class IamId {
    private int iamId;


    public int getIamId() {
        return iamId;
    }

}
