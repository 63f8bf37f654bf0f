/*
 * Label predicate that passes when the given set contains its label; Labelable.matches combines
 * several of these.
 */
package se.talrimex.one.common.connectid.model;

import java.util.EnumSet;

/**
 * Predicate that passes when a label is present in given label buffer
 */
public class Is implements LabelPredicate {

  private final Label label;

  public Is(Label label) {
    this.label = label;
  }

  @Override
  public boolean satisfies(EnumSet<Label> labels) {
    return labels.contains(label);
  }
}
