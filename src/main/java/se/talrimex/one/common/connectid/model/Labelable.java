package se.talrimex.one.common.connectid.model;

/**
 * Represents an object that can be used by Labeler to attach labels and then consumer can use
 * predicates to decide if the labelable satisfies certain criteria's or not
 */
public interface Labelable {

  /**
   * Add label to the labelable so that later predicates can check the presence of labels for
   * validations.
   * The labeler interacts with labeling process to add labels as and when needed
   * @param label Label to be added
   */
  void addLabel(Label label);

  /**
   * Returns true if the labelable satisfies given predicates. True is returned only if
   * labelable satisfies all of the given predicates.
   * Labeler can call this when needed to validate in any middle step
   * @param predicates List of predicates to be validated
   * @return True if labels satisfy given predicates else false
   */
  boolean matches(LabelPredicate... predicates);
}
