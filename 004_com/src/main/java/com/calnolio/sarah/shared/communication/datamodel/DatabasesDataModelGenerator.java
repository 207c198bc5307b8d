package com.calnolio.sarah.shared.communication.datamodel;

import com.calnolio.sarah.shared.communication.framework.annotation.Generator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;

/**
 * {@link DataModelGenerator} for the databases data model.
 */
@Generator(947)
public interface DatabasesDataModelGenerator extends DataModelGenerator<TreeDataModel> {
  
}
