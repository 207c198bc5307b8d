/*
 * Declares a data model generator whose model type is TreeDataModel, tagged with generator id 900
 * and adding no methods.
 */
package com.calnolio.sarah.shared.communication.datamodel;

import com.calnolio.sarah.shared.communication.framework.annotation.Generator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;

@Generator(900)
public interface SarahSectionClassDataModelGenerator extends DataModelGenerator<TreeDataModel> {
}
