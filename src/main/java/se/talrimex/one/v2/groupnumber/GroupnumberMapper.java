/*
 * Converts group number data between layers. A Groupnumber response model is wrapped as a
 * GroupnumberDM. A GroupnumberDM is flattened into a GroupnumberVM for display.
 */
package se.talrimex.one.v2.groupnumber;

import se.talrimex.one.common.data.model.Groupnumber;
import se.talrimex.one.v2.groupnumber.domain.model.GroupnumberDM;
import se.talrimex.one.v2.groupnumber.view.model.GroupnumberVM;
import se.talrimex.one.v2.util.TextUtils;

/**
 * Groupnumber mapper.
 *
 */
public class GroupnumberMapper {

  /**
   * Transform a Groupnumber object to a GroupnumberDM object.
   *
   * @param from Object to transform from.
   * @return GroupnumberDM object.
   */
  public static GroupnumberDM fromRMtoDM(Groupnumber from) {
    // Wraps the given object instead of copying its fields, so the DM shares that instance.
    return new GroupnumberDM(from);
  }

  /**
   * Transform a GroupnumberDM object to a GroupnumberVM object.
   *
   * @param from Object to transform from.
   * @return GroupnumberVM object.
   */
  public static GroupnumberVM fromDMtoVM(GroupnumberDM from) {
    GroupnumberVM groupnumberVM = new GroupnumberVM();
    groupnumberVM.setName(from.getGroupnumber().getName());
    // Only the number goes through TextUtils.plusify; name, login status and admin flag are copied
    // unchanged.
    groupnumberVM.setNumber(TextUtils.plusify(from.getGroupnumber().getNumber()));
    groupnumberVM.setLoggedIn(from.getGroupnumber().isLoggedIn());
    groupnumberVM.setAdmin(from.getGroupnumber().isAdmin());
    return groupnumberVM;
  }



}
