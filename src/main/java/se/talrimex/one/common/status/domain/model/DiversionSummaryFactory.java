/*
 * Reduces a list of diversions, taken from a contact or from the One model, to one
 * DiversionSummary describing current availability. Only diversions whose isActive is true count.
 * None gives an AVAILABLE summary, one gives a summary copied from that diversion, and several
 * give a NOT_AVAILABLE summary with a CustomReason. In that last case the end time comes from the
 * earliest block of merged overlapping time spans, and the destination from the active diversion
 * that ends last.
 */
package se.talrimex.one.common.status.domain.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.talrimex.one.common.data.model.Contacts;
import se.talrimex.one.common.data.model.One;

public class DiversionSummaryFactory {

    /**
     * Private constructor, since the class offers only static factory methods.
     */
    private DiversionSummaryFactory() {

    }

    /**
     * Creates the diversion summary from a contact
     */

    public static DiversionSummary createFrom(Contacts.Contact contact) {
        return createFrom(contact.getDiversions());
    }

    /**
     * Creates the diversion summary from the one model
     */

    public static DiversionSummary createFrom(One one) {
        return createFrom(one.getDiversions());
    }

    /**
     * Creates the diversion summary from a list of diversions
     */

    private static DiversionSummary createFrom(List<One.Diversion> diversions) {
        List<One.Diversion> activeDiversions = getActiveDiversions(diversions);

        // Branches on the count of active diversions; counts of two or more fall past the switch
        // to the merging code below.
        switch (activeDiversions.size()) {

            // No active diversions
            case 0:
                return new DiversionSummary.Builder().build();

            // One diversion is active
            case 1:
                One.Diversion system = activeDiversions.get(0);

                return new DiversionSummary.Builder(system).build();
        }

        // More than one diversion is active

        List<TimeSpan> activeTimeSpans = mergeOverlappingTimeSpans(getDiversionTimeSpans(activeDiversions));
        // Spans are merged in start order, so the first merged block begins earliest and its end
        // becomes the summary's end time. Example: active spans 10-12, 11-14 and 15-16 merge into
        // 10-14 and 15-16, giving an end of 14.
        TimeSpan activeTimeSpan = activeTimeSpans.get(0);

        return new DiversionSummary.Builder()
                .setStatus(DiversionSummary.Status.NOT_AVAILABLE)
                .setReason(new CustomReason())
                .setEndTime(activeTimeSpan.getEnd())
                .setDestination(getDestination(diversions))
                .build();
    }

    /**
     * Picks the destination of the active diversion with the latest end; with ends 12, 14 and 16
     * the descending sort puts the one ending at 16 first. At least one diversion must be active,
     * since get(0) on an empty list throws.
     */
    private static One.Diversion.Destination getDestination(List<One.Diversion> diversions) {
        List<One.Diversion> activeDiversions = getActiveDiversions(diversions);

        List<DiversionTimeSpan> activeTimeSpans = getDiversionTimeSpans(activeDiversions);
        Collections.sort(activeTimeSpans, DiversionTimeSpan.END_ORDER_DESCENDING);

        DiversionTimeSpan active = activeTimeSpans.get(0);

        return active.getDiversion().getDestination();
    }

    /**
     * Keeps the input order and builds a new list, leaving the caller's list unchanged.
     */
    private static List<One.Diversion> getActiveDiversions(List<One.Diversion> diversions) {
        List<One.Diversion> activeDiversions = new ArrayList<>();

        for (One.Diversion diversion : diversions) {
            if (diversion.isActive()) activeDiversions.add(diversion);
        }

        return activeDiversions;
    }

    private static List<DiversionTimeSpan> getDiversionTimeSpans(List<One.Diversion> diversions) {
        List<DiversionTimeSpan> diversionTimeSpans = new ArrayList<>();

        for (One.Diversion diversion : diversions) {
            diversionTimeSpans.add(new DiversionTimeSpan(diversion));
        }

        return diversionTimeSpans;
    }

    /**
     * Sorts the given list in place by start, then sweeps it while holding one open block. A span
     * starting before or exactly at the block's end widens the block if it ends later; otherwise
     * the block is closed and a new one starts from that span. The list must be non-empty because
     * the first block is seeded from element zero.
     */
    private static List<TimeSpan> mergeOverlappingTimeSpans(List<DiversionTimeSpan> activeDiversions) {
        List<TimeSpan> activeTimeSpans = new ArrayList<>();

        // Sort time spans by start date
        Collections.sort(activeDiversions, TimeSpan.START_ORDER_ASCENDING);

        TimeSpan activeTimeSpan = new TimeSpan(activeDiversions.get(0).getStart(), activeDiversions.get(0).getEnd());

        for (TimeSpan diversion : activeDiversions) {
            if (diversion.getStart().before(activeTimeSpan.getEnd()) ||
                    diversion.getStart().equals(activeTimeSpan.getEnd())) {
                if (activeTimeSpan.getEnd().before(diversion.getEnd())) {
                    activeTimeSpan.setEnd(diversion.getEnd());
                }
            }
            else {
                activeTimeSpans.add(activeTimeSpan);
                activeTimeSpan = new TimeSpan(diversion.getStart(), diversion.getEnd());
            }
        }

        // The loop only adds a block when a gap closes it, so the final open block is added here.
        activeTimeSpans.add(activeTimeSpan);

        return activeTimeSpans;
    }
}
