/*
 * Declares a data model generator whose model type is ListDataModel, tagged with generator id 950
 * and adding no methods.
 */
package com.calnolio.sarah.shared.communication.datamodel;

import com.calnolio.sarah.shared.communication.framework.annotation.Generator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;
import com.calnolio.sarah.shared.datamodel.ListDataModel;

@Generator(950)
public interface PeriodModelDataModelGenerator extends DataModelGenerator<ListDataModel> {
  
}
