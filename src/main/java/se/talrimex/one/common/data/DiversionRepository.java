/*
 * Declares the diversion operations: applying a preset described by a request body, reading the
 * current diversion data, and deleting a diversion. Each returns a RestResponse wrapping
 * DiversionData.
 */
package se.talrimex.one.common.data;

import se.talrimex.one.common.data.model.DiversionData;
import se.talrimex.one.common.data.rest.RestResponse;

public interface DiversionRepository {
    RestResponse<DiversionData> setPreset(String apiUser, String contentType, String authorization, String body);

    RestResponse<DiversionData> getDiversionData(String apiUser, String contentType, String authorization);

    RestResponse<DiversionData> deleteDiversion(String apiUser, String contentType, String authorization);
}
