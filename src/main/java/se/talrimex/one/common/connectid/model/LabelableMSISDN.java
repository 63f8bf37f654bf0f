/*
 * Pairs one UserDetailData.MSISDN with the labels attached to it, so that MSISDNLabelManager can
 * test it against arrays of predicates. Equality and hash code use only the MSISDN string, so two
 * wrappers for the same number are equal whatever their labels.
 */
package se.talrimex.one.common.connectid.model;

import java.util.EnumSet;

import se.talrimex.one.common.data.model.MobileSubscription;
import se.talrimex.one.common.data.model.UserDetailData;

/**
 * Features a MSISDN and label functionality
 */
public class LabelableMSISDN implements Labelable {

  private final EnumSet<Label> labels = EnumSet.noneOf(Label.class);
  private final UserDetailData.MSISDN msisdn;

  public LabelableMSISDN(MobileSubscription msisdn) {
    this.msisdn = new UserDetailData.MSISDN(msisdn);
  }

  public LabelableMSISDN(UserDetailData.MSISDN msisdn) {
    this.msisdn = msisdn;
  }

  @Override
  public void addLabel(Label label) {
    // Null labels are skipped, since an EnumSet rejects null elements.
    if (label != null) {
      labels.add(label);
    }
  }

  @Override
  public boolean matches(LabelPredicate... predicates) {
    // Returns false at the first failing predicate; an empty predicate array always matches.
    for (LabelPredicate predicate : predicates) {
      if (!predicate.satisfies(labels)) {
        return false;
      }
    }
    return true;
  }

  public UserDetailData.MSISDN getMsisdn() {
    return msisdn;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    LabelableMSISDN that = (LabelableMSISDN) o;

    return msisdn.getMsisdn().equals(that.msisdn.getMsisdn());

  }

  @Override
  public int hashCode() {
    return msisdn.getMsisdn().hashCode();
  }
}
