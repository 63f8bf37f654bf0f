/*
 * Holds a user's account data parsed by Gson: username, email, email consent and a list of MSISDN
 * accounts. The accessors expose the account list and build "+"-prefixed number labels for a
 * single-choice list.
 */
package se.talrimex.one.gson;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GUser {
  @SerializedName("username")
  private String               userName      = null;
  @SerializedName("email")
  private String               email         = null;
  @SerializedName("allowEmail")
  private boolean              allowEmail    = false;
  @SerializedName("msisdns")
  private ArrayList<GMsisdn>   mAccounts     = null;

  /**
   * Like getSingleChoiceListAccounts, this dereferences mAccounts, which stays null unless the
   * JSON contained "msisdns".
   */
  public int getNbrAccounts() {
    return mAccounts.size();
  }

  public ArrayList<GMsisdn> getAccounts() {
    return mAccounts;
  }

  @Override
  public String toString() {
    return "GUser [username=" + userName + ", email=" + email + ", allowEmail=" + allowEmail + ", msisdns=" + mAccounts
        + "]";
  }

  public String[] getSingleChoiceListAccounts() {
    String[] retval = new String[mAccounts.size()];
    for (int i=0;i<retval.length;i++) {
      // The order is kept, so index i of the result maps to getAccounts().get(i).
      retval[i] = "+" + mAccounts.get(i).getNumber();
    }
    return retval;
  }
}
