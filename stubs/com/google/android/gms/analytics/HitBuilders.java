/*
 * A plain stand-in for the Google Analytics hit builders, so the app runs under Robolectric.
 * build() gives a map with "type" ("event", "exception" or "timing") and one key per setter
 * called, named after it: "category", "action", "label", "value" (a long as text), "description",
 * "fatal" ("true"/"false"), "variable".
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /**
     * These builders write plain keys such as "type" and "category". The real SDK writes
     * Measurement Protocol parameters such as "&t" and "&ec", so tests must read these names.
     */
    public static class EventBuilder {

        private final Map<String, String> map = new HashMap<>();

        public EventBuilder() {
            map.put("type", "event");
        }

        public EventBuilder setCategory(String category) {
            map.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            map.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            map.put("label", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            map.put("value", Long.toString(value));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(map);
        }
    }

    public static class ExceptionBuilder {

        private final Map<String, String> map = new HashMap<>();

        public ExceptionBuilder() {
            map.put("type", "exception");
        }

        public ExceptionBuilder setDescription(String description) {
            map.put("description", description);
            return this;
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            map.put("fatal", Boolean.toString(fatal));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(map);
        }
    }

    public static class TimingBuilder {

        private final Map<String, String> map = new HashMap<>();

        public TimingBuilder() {
            map.put("type", "timing");
        }

        public TimingBuilder setCategory(String category) {
            map.put("category", category);
            return this;
        }

        public TimingBuilder setVariable(String variable) {
            map.put("variable", variable);
            return this;
        }

        public TimingBuilder setLabel(String label) {
            map.put("label", label);
            return this;
        }

        public TimingBuilder setValue(long value) {
            map.put("value", Long.toString(value));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(map);
        }
    }
}
