/*
 * Contract for attaching labels to each Labelable in a list, returning the labelled list or
 * throwing LabelException when labelling fails.
 */
package se.talrimex.one.common.connectid.model;

import java.util.List;

/**
 * Labeler should be used to enrich the list labelables with labelset. Each Labelable should be
 * enriched with the labels that can be used to determine the status of the labelable. No business
 * decision should be made at labeler level, it should be used only for attaching labels. Labels
 * can then be used using Predicates to make validations.
 */
public interface Labeler {

  List<Labelable> label(List<Labelable> labelables)
      throws LabelException;
}
