package com.calnolio.sarah.shared.communication.datamodel;

import com.calnolio.sarah.shared.communication.framework.annotation.Generator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;
import com.calnolio.sarah.shared.datamodel.user.UserTreeDataModel;

/**
 * This data model generator is used to create the user model.
 *
 */
@Generator(946)
public interface UserDataModelGenerator extends DataModelGenerator<UserTreeDataModel> {
  
}
