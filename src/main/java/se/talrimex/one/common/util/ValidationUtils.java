/*
 * Static checks for parsed models. A One is valid only when it and its services are non-null.
 * DiversionData is valid when it is non-null and at least one of its six fields is present.
 */
package se.talrimex.one.common.util;

import se.talrimex.one.common.data.model.DiversionData;
import se.talrimex.one.common.data.model.One;

public class ValidationUtils {

    private ValidationUtils() {
    }

    
    ///////////////////////////////////////////////////////////////////////////
    // Validation
    ///////////////////////////////////////////////////////////////////////////
    
    public static boolean isValidOne(One one) {
        return ((one != null) && (one.getServices() != null));
    }

    public static boolean isValidDiversionData(DiversionData diversionData) {
        // For example, data with only reasons set passes, while data with all six fields null
        // fails.
        return diversionData != null
                && (diversionData.getAvailableAt() != null
                || diversionData.getDestinations() != null
                || diversionData.getDiversions() != null
                || diversionData.getDurations() != null
                || diversionData.getPresets() != null
                || diversionData.getReasons() != null);
    }
}
