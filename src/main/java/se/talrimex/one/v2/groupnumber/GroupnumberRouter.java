/*
 * Opens the group number detail screen for one group. The group id and its JSON go in as intent
 * extras under "GROUP_ID" and "GROUP_NUMBER_JSON", so the detail screen must read the same keys.
 */
package se.talrimex.one.v2.groupnumber;

import android.app.Activity;
import android.content.Intent;

import se.talrimex.one.common.BaseRouter;
import se.talrimex.one.groupnumber.GroupNumberDetail;

public class GroupnumberRouter implements GroupnumberContract.Router, BaseRouter {
    private final Activity activity;


    public GroupnumberRouter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void gotoGroupnumberDetailActivity(String groupId, String groupnumberJson) {
        Intent intent = new Intent(activity, GroupNumberDetail.class);
        intent.putExtra("GROUP_ID", groupId);
        intent.putExtra("GROUP_NUMBER_JSON", groupnumberJson);
        activity.startActivity(intent);
    }
}
