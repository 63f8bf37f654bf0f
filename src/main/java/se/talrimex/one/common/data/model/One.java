/*
 * Models the One service data: lists of diversions, presets, durations and services, whose nested
 * types Contacts and DiversionData also use. A Diversion pairs start and end Dates with a Reason,
 * a message, a Destination and an active flag. A Preset describes a reusable diversion setup,
 * holding start, end and duration as text along with a Reason and a Destination. Reason carries a
 * defaultEnd string, and Destination keeps an id, a target string, a description and a default
 * flag.
 */
package se.talrimex.one.common.data.model;

import java.util.Date;
import java.util.List;

public class One {
    private List<Diversion> diversions;
    private List<Preset> presets;
    private List<Duration> durations;
    private List<Service> services;

    public List<Diversion> getDiversions() {
        return diversions;
    }

    public List<Preset> getPresets() {
        return presets;
    }

    public List<Duration> getDurations() {
        return durations;
    }

    public List<Service> getServices() {
        return services;
    }

    /**
     * A service name paired with an allowed flag, so callers can check permission one service
     * string at a time.
     */
    public static class Service {
        private String service;
        private boolean allowed;

        public String getService() {
            return service;
        }

        public boolean isAllowed() {
            return allowed;
        }
    }

    /**
     * A duration option stored as an id and a description; no numeric length is kept.
     */
    public static class Duration {
        private String id;
        private String description;

        public String getId() {
            return id;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * Unlike Diversion, a Preset keeps start, end and duration as strings, so no Date conversion
     * happens at this level.
     */
    public static class Preset {
        private String id;
        private Diversion.Reason reason;
        private String label;
        private String message;
        private String text;
        private String start;
        private String end;
        private String duration;
        private Diversion.Destination
                destination;

        public String getId() {
            return id;
        }

        public Diversion.Reason getReason() {
            return reason;
        }

        public String getLabel() {
            return label;
        }

        public String getMessage() {
            return message;
        }

        public String getText() {
            return text;
        }

        public String getStart() {
            return start;
        }

        public String getEnd() {
            return end;
        }

        public String getDuration() {
            return duration;
        }

        public Diversion.Destination getDestination() {
            return destination;
        }

    }

    /**
     * start and end are java.util.Date objects, which are mutable; the getters return the stored
     * instances, so a caller that changes one also changes this object.
     */
    public static class Diversion {
        private String id;
        private Date start;
        private Date end;
        private Reason reason;
        private String message;
        private Destination destination;
        private boolean active;

        public String getId() {
            return id;
        }

        public Date getStart() {
            return start;
        }

        public Date getEnd() {
            return end;
        }

        public Reason getReason() {
            return reason;
        }

        public String getMessage() {
            return message;
        }

        public Destination getDestination() {
            return destination;
        }

        public boolean isActive() {
            return active;
        }

        /**
         * defaultEnd is an unparsed string, and the reason text itself sits in a field that is
         * also named reason.
         */
        public static class Reason {
            private String id;
            private String reason;
            private String defaultEnd;

            public String getId() {
                return id;
            }

            public String getReason() {
                return reason;
            }

            public String getDefaultEnd() {
                return defaultEnd;
            }
        }

        /**
         * Every value is returned exactly as stored, and defaultDestination reads false when it
         * was never set.
         */
        public static class Destination {
            private String actualDestination;
            private String description;
            private String destinationId;
            private boolean defaultDestination;


            public String getDestinationId() {
                return destinationId;
            }

            public String getActualDestination() {
                return actualDestination;
            }

            public String getDescription() {
                return description;
            }

            public boolean isDefaultDestination() {
                return defaultDestination;
            }

        }
    }
}
