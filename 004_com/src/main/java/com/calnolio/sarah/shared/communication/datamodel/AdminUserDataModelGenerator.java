package com.calnolio.sarah.shared.communication.datamodel;

import com.calnolio.sarah.shared.communication.framework.annotation.Generator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;

/**
 * Data model generator for the admin user data model.
 */
@Generator(3498)
public interface AdminUserDataModelGenerator extends DataModelGenerator<TreeDataModel> {
}
