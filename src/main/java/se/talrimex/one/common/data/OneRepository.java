/*
 * Declares a single call that fetches the One aggregate of diversions, presets, durations and
 * services.
 */
package se.talrimex.one.common.data;

import se.talrimex.one.common.data.model.One;
import se.talrimex.one.common.data.rest.RestResponse;

public interface OneRepository {
    RestResponse<One> getOne(String apiUser, String contentType, String authorization);
}
