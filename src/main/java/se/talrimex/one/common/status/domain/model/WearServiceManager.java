/*
 * Builds the enabled-service set from the service list in the One model. Only three service names
 * are recognised, and each is enabled only when its entry is allowed. GROUP_NUMBER_SERVICES maps
 * to GROUP_NUMBER, unmatched names are ignored, and repeated entries add nothing because the set
 * holds each value once.
 */
package se.talrimex.one.common.status.domain.model;

import se.talrimex.one.common.data.model.One;

public class WearServiceManager extends ServiceManager {

    public WearServiceManager(One one) {
        for (One.Service service : one.getServices()) {
            if (service.getService().equals("PHONEBOOK") && service.isAllowed()) enabledServices.add(Service.PHONEBOOK);
            if (service.getService().equals("DIVERSIONS") && service.isAllowed()) enabledServices.add(Service.DIVERSIONS);
            if (service.getService().equals("GROUP_NUMBER_SERVICES") && service.isAllowed()) enabledServices.add(Service.GROUP_NUMBER);
        }
    }

}
