package com.calnolio.sarah.shared.communication.datamodel;

import com.calnolio.sarah.shared.communication.framework.annotation.Generator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;
import com.calnolio.sarah.shared.datamodel.FilteredFolderElementDataModel;

/**
 * Base type for data model generators which represent elements that need access permissions.
 *
 */
@Generator(958)
public interface WorkspaceAccessFilteredDataModelGenerator<T extends FilteredFolderElementDataModel> extends DataModelGenerator<T> {
  
}
