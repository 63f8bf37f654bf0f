/*
 * Carries the two flags from a version check, active and warning, both false unless set.
 */
package se.talrimex.one.common.data.model;

public class VersionCheckData {
    private boolean active;
    private boolean warning;

    public boolean isActive() {
        return active;
    }

    public boolean isWarning() {
        return warning;
    }
}
