/*
 * Declares a data model generator typed to TreeDataModel and tagged with generator id 953; it adds
 * no methods.
 */
package com.calnolio.sarah.shared.communication.datamodel;

import com.calnolio.sarah.shared.communication.framework.annotation.Generator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;

@Generator(953)
public interface AllTaskFoldersModelGenerator extends DataModelGenerator<TreeDataModel> {


}
