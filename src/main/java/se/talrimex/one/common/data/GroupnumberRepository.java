/*
 * Declares group-number operations that return RestResponse wrappers: listing group numbers,
 * fetching one by id, and logging an agent in, out or forcibly out of a group. The login and
 * logout calls take an agent id in place of the authorization string that the two read calls use.
 */
package se.talrimex.one.common.data;

import java.util.List;

import se.talrimex.one.common.data.model.Groupnumber;
import se.talrimex.one.common.data.model.GroupnumberLogin;
import se.talrimex.one.common.data.model.GroupnumberLogout;
import se.talrimex.one.common.data.rest.RestResponse;

public interface GroupnumberRepository {
    RestResponse<List<Groupnumber>> getGroupnumbersLite(String apiUser, String accessToken, String authorization);

    RestResponse<Groupnumber> getGroupnumbers(String apiUser, String accessToken, String authorization, String groupnumberId);

    RestResponse<GroupnumberLogin> getGroupnumbersLogin(String apiUser, String accessToken, String groupnumberId, String agentId);

    RestResponse<GroupnumberLogout> getGroupnumberLogout(String apiUser, String accessToken, String groupnumberId, String agentId);

    RestResponse<GroupnumberLogout> forceLogoutGroupnumber(String apiUser, String accessToken, String groupnumberId, String agentId);
}
