/*
 * Describes the user's availability as a status plus the reason, destination and end time of the
 * diversion that makes them unavailable. Fields are filled through the nested Builder. One Builder
 * constructor presets AVAILABLE, the other copies a single diversion as NOT_AVAILABLE, and the
 * setters override individual fields.
 */
package se.talrimex.one.common.status.domain.model;

import java.util.Date;

import se.talrimex.one.common.data.model.One;

public class DiversionSummary {

    private Status status;
    private One.Diversion.Reason reason;
    private One.Diversion.Destination destination;
    private Date endTime;

    public Status getStatus() {
        return status;
    }

    public One.Diversion.Reason getReason() {
        return reason;
    }

    public One.Diversion.Destination getDestination() {
        return destination;
    }

    public Date getEndTime() {
        return endTime;
    }

    public static class Builder {

        /**
         * The builder mutates this one instance and build returns it without copying, so setters
         * called after build change the summary already handed out.
         */
        private DiversionSummary diversionSummary = new DiversionSummary();

        /**
         * An available summary leaves reason, destination and end time null unless they are set
         * afterwards.
         */
        public Builder() {
            diversionSummary.status = Status.AVAILABLE;
        }

        /**
         * Copies the diversion's reason, end and destination; the diversion's start time is not
         * kept.
         */
        public Builder(One.Diversion diversion) {
            diversionSummary.status = Status.NOT_AVAILABLE;
            diversionSummary.reason = diversion.getReason();
            diversionSummary.endTime = diversion.getEnd();
            diversionSummary.destination = diversion.getDestination();
        }

        public Builder setStatus(Status status) {
            diversionSummary.status = status;

            return this;
        }

        public Builder setReason(One.Diversion.Reason reason) {
            diversionSummary.reason = reason;

            return this;
        }

        public Builder setDestination(One.Diversion.Destination destination) {
            diversionSummary.destination = destination;

            return this;
        }

        public Builder setEndTime(Date endTime) {
            diversionSummary.endTime = endTime;

            return this;
        }

        public DiversionSummary build() {
            return diversionSummary;
        }

    }

    public enum Status {
        AVAILABLE,
        NOT_AVAILABLE
    }
}
