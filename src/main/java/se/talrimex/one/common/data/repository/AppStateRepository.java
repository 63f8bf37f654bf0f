/*
 * Declares a store of app state: a selected and a claimed msisdn, a call-forward number input and
 * two timestamps, each with its own accessors. It also covers permission checks, an onboarding
 * flag and clearOneData.
 */
package se.talrimex.one.common.data.repository;

import java.util.List;

public interface AppStateRepository {

    /**
     * Implementations decide what getSelectedMsisdn returns when nothing is set, so callers can
     * use this check to avoid that case.
     */
    boolean existSelectedMsisdn();

    String getSelectedMsisdn();

    void setSelectedMsisdn(String msisdn);

    void clearSelectedMsisdn();

    boolean existClaimedMsisdn();

    String getClaimedMsisdn();

    void setClaimedMsisdn(String msisdn);

    void clearClaimedMsisdn();

    void setSyncTimestamp(long timestamp);

    long getSyncTimestamp();

    void clearSyncTimestamp();

    void setCheckOneXTimestamp(long timestamp);

    long getCheckOneXTimestamp();

    void clearCheckOneXTimestamp();

    List<String> getUngrantedPermissions();

    boolean existLatestCallForwardNumberInput();
    String getLatestCallForwardNumberInput();
    void setLatestCallForwardNumberInput(String publicNumber);
    void clearLatestCallForwardNumberInput();
    boolean isPermissionsGranted();

    boolean isOnboardingCompleted_1_8_0();
    void setOnboardingCompleted_1_8_0();

    void clearOneData();
}
