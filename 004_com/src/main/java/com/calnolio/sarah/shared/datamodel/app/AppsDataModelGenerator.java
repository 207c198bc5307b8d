/*
 * Declares a data model generator that produces a DefaultFolderDataModel, registered through
 * @Generator with value 963; it adds no members of its own.
 */
package com.calnolio.sarah.shared.datamodel.app;

import com.calnolio.sarah.shared.communication.framework.annotation.Generator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;
import com.calnolio.sarah.shared.datamodel.DefaultFolderDataModel;

@Generator(963)
public interface AppsDataModelGenerator extends DataModelGenerator<DefaultFolderDataModel> {
}
