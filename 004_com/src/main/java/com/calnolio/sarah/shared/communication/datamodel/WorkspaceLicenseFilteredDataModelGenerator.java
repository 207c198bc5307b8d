/*
 * A generic data model generator tagged with generator id 957, whose model type is limited to
 * FilteredFolderElementDataModel or its subtypes; it adds no methods.
 */
package com.calnolio.sarah.shared.communication.datamodel;

import com.calnolio.sarah.shared.communication.framework.annotation.Generator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;
import com.calnolio.sarah.shared.datamodel.FilteredFolderElementDataModel;

@Generator (957)
public interface WorkspaceLicenseFilteredDataModelGenerator<T extends FilteredFolderElementDataModel> extends DataModelGenerator<T>{

}
