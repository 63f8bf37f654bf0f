/*
 * Mutable pair of start and end dates with two shared comparators, one ordering by start ascending
 * and one by end descending. The comparators hold no state, so the static constants and the
 * instances returned by the accessor methods order spans identically.
 */
package se.talrimex.one.common.status.domain.model;

import java.util.Comparator;
import java.util.Date;

public class TimeSpan {
    public static final Comparator<TimeSpan> START_ORDER_ASCENDING = new StartOrderAscending();
    public static final Comparator<TimeSpan> END_ORDER_DESCENDING = new EndOrderDescending();

    private Date start;
    private Date end;

    public TimeSpan(Date start, Date end) {
        this.start = start;
        this.end = end;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    /**
     * DiversionSummaryFactory uses this to widen a merged block in place.
     */
    public void setEnd(Date end) {
        this.end = end;
    }


    public Comparator<TimeSpan> startOrderAscending() {
        return new StartOrderAscending();
    }
    public Comparator<TimeSpan> endOrderDescending() {
        return new EndOrderDescending();
    }

    private static class StartOrderAscending implements Comparator<TimeSpan> {
        @Override
        public int compare(TimeSpan l, TimeSpan r) {
            // A span whose start is null makes Date.compareTo throw a NullPointerException here.
            return l.start.compareTo(r.start);
        }
    }

    private static class EndOrderDescending implements Comparator<TimeSpan> {
        @Override
        public int compare(TimeSpan l, TimeSpan r) {
            // The arguments are swapped against natural Date order, so later ends sort first.
            return r.end.compareTo(l.end);
        }
    }
}
