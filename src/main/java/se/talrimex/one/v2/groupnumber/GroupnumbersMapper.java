/*
 * Static helpers that turn a list of data models into domain models, domain models into view
 * models, and view models into list items. Each keeps the input's length and order, so index i
 * refers to the same group number at every stage, which the presenter's position-indexed arrays
 * rely on. An empty input gives an empty result.
 */
package se.talrimex.one.v2.groupnumber;

import java.util.ArrayList;
import java.util.List;

import se.talrimex.one.common.data.model.Groupnumber;
import se.talrimex.one.common.ui.Item;
import se.talrimex.one.v2.groupnumber.domain.model.GroupnumberDM;
import se.talrimex.one.v2.groupnumber.view.model.GroupnumberItem;
import se.talrimex.one.v2.groupnumber.view.model.GroupnumberVM;

public class GroupnumbersMapper {
    private GroupnumbersMapper() {
    }

    public static GroupnumberDM[] toDomainModels(List<Groupnumber> groupnumbers) {
        GroupnumberDM[] groupnumberDMs = new GroupnumberDM[groupnumbers.size()];
        for (int i = 0; i < groupnumbers.size(); i++) {
            groupnumberDMs[i] = new GroupnumberDM(groupnumbers.get(i));
        }
        return groupnumberDMs;
    }

    public static GroupnumberVM[] toViewModels(GroupnumberDM[] groupnumberDMs) {
        GroupnumberVM[] groupnumberVMs = new GroupnumberVM[groupnumberDMs.length];
        for (int i = 0; i < groupnumberDMs.length; i++) {
            groupnumberVMs[i] = GroupnumberMapper.fromDMtoVM(groupnumberDMs[i]);
        }
        return groupnumberVMs;
    }

    /**
     * Wraps each view model in a GroupnumberItem, in order; the list is sized up front to the
     * number of view models.
     */
    public static List<Item> toItems(GroupnumberVM[] groupnumberVMs) {
        List<Item> items = new ArrayList<>(groupnumberVMs.length);
        for (int i = 0; i < groupnumberVMs.length; i++) {
            items.add(new GroupnumberItem(groupnumberVMs[i]));
        }
        return items;
    }
}
