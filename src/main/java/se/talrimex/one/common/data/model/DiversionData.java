/*
 * Bundles the diversion-related lists (current diversions, presets, reasons, destinations and
 * durations) with an availableAt string, reusing the nested types from One.
 */
package se.talrimex.one.common.data.model;

import java.util.List;

public class DiversionData {
    /**
     * Unlike availableAt, the list fields are package-private, so classes in this package can read
     * or assign them directly.
     */
    List<One.Diversion> diversions;
    List<One.Preset> presets;
    List<One.Diversion.Reason> reasons;
    List<One.Diversion.Destination> destinations;
    List<One.Duration> durations;
    private String availableAt;

    public String getAvailableAt() {
        return availableAt;
    }

    public List<One.Diversion> getDiversions() {
        return diversions;
    }

    public List<One.Preset> getPresets() {
        return presets;
    }

    public List<One.Diversion.Reason> getReasons() {
        return reasons;
    }

    public List<One.Diversion.Destination> getDestinations() {
        return destinations;
    }

    public List<One.Duration> getDurations() {
        return durations;
    }

}
