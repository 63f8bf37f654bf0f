/*
 * Answers questions about a list of labelled numbers. Each contains method returns true as soon as
 * one entry matches every predicate in its array, and false for an empty list. getOnes collects
 * the numbers that match the ONE predicates. The list is held by reference, so labels added after
 * construction affect later answers.
 */
package se.talrimex.one.common.connectid.model;

import java.util.ArrayList;
import java.util.List;

import se.talrimex.one.common.data.model.UserDetailData;

public class MSISDNLabelManager {

  private final List<Labelable> list;

  /**
   * An entry counts as ONE only with ONE_CUSTOMER, USER_OF_SUBSCRIPTION and CORPORATE all present
   * and SUBSCRIPTION_CLASS_C absent; labels {ONE_CUSTOMER, USER_OF_SUBSCRIPTION} fail for lack of
   * CORPORATE.
   */
  private LabelPredicate[] onePredicate = new LabelPredicate[] {
      new Is(Label.ONE_CUSTOMER),
      new Is(Label.USER_OF_SUBSCRIPTION), // legit user
      new Is(Label.CORPORATE),
      new Not(Label.SUBSCRIPTION_CLASS_C)
  };

  /**
   * An entry with SUBSCRIPTION_CLASS_C and USER_OF_SUBSCRIPTION passes here but can never pass
   * onePredicate, so the two checks are exclusive per entry.
   */
  private LabelPredicate[] oneXPredicate = new LabelPredicate[] {
      new Is(Label.SUBSCRIPTION_CLASS_C),
      new Is(Label.USER_OF_SUBSCRIPTION) // legit user
  };

  private LabelPredicate[] corporatePredicate = new LabelPredicate[] {
      new Is(Label.CORPORATE),
      new Is(Label.USER_OF_SUBSCRIPTION) // legit user
  };

  private LabelPredicate[] privatePredicate = new LabelPredicate[] {
      new Not(Label.CORPORATE),
      new Is(Label.USER_OF_SUBSCRIPTION) // legit user
  };

  public MSISDNLabelManager(List<Labelable> list) {
    this.list = list;
  }

  public boolean containsOne() {
    for (Labelable labelable : list) {
      if (labelable.matches(onePredicate)) {
        return true;
      }
    }
    return false;
  }

  public boolean containsOneX() {
    for (Labelable labelable : list) {
      if (labelable.matches(oneXPredicate)) {
        return true;
      }
    }
    return false;
  }

  public boolean containsCorporate() {
    for (Labelable labelable : list) {
      if (labelable.matches(corporatePredicate)) {
        return true;
      }
    }
    return false;
  }

  public boolean containsPrivate() {
    for (Labelable labelable : list) {
      if (labelable.matches(privatePredicate)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Each match is cast to LabelableMSISDN, so every matching entry must be of that type; results
   * keep the list order.
   */
  public List<UserDetailData.MSISDN> getOnes() {
    List<UserDetailData.MSISDN> ones = new ArrayList<>();
    for (Labelable labelable : list) {
      if (labelable.matches(onePredicate)) {
        ones.add(((LabelableMSISDN) labelable).getMsisdn());
      }
    }
    return ones;
  }

  public boolean isEmpty() {
    return list.isEmpty();
  }
}
