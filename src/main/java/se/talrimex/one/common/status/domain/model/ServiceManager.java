/*
 * Tracks which of a fixed set of services are enabled. The set starts empty and subclasses fill
 * it, so isServiceEnabled returns false for any service not added.
 */
package se.talrimex.one.common.status.domain.model;

import java.util.EnumSet;

public class ServiceManager {

    protected EnumSet<Service> enabledServices = EnumSet.noneOf(Service.class);

    public enum Service {
        PHONEBOOK,
        DIVERSIONS,
        CALL_FORWARD,
        CALL_HANDLING,
        VOICEMAIL,
        EXTENDED_CLI,
        GROUP_NUMBER
    }

    public boolean isServiceEnabled(Service service) {
        return enabledServices.contains(service);
    }


}
