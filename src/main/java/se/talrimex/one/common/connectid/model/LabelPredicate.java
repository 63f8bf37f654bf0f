/*
 * Test over a label set; Labelable.matches requires every given predicate.
 */
package se.talrimex.one.common.connectid.model;

import java.util.EnumSet;

/**
 * Predicate for labels
 */
public interface LabelPredicate {

  boolean satisfies(EnumSet<Label> labels);
}
