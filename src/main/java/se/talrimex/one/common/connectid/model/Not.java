/*
 * Label predicate that passes when its label is absent from the set, as in privatePredicate's
 * Not(CORPORATE).
 */
package se.talrimex.one.common.connectid.model;

import java.util.EnumSet;

/**
 * Inverse predicate for Is predicate. This will pass only when value is not present in given label
 * buffer
 */
public class Not implements LabelPredicate {

  private final Label label;

  public Not(Label label) {
    this.label = label;
  }

  @Override
  public boolean satisfies(EnumSet<Label> labels) {
    return !labels.contains(label);
  }
}
