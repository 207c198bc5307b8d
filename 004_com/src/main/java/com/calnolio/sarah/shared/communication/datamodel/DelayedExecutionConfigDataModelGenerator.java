package com.calnolio.sarah.shared.communication.datamodel;

import com.calnolio.sarah.shared.communication.framework.annotation.Generator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;
import com.calnolio.sarah.shared.datamodel.MapDataModel;

/**
 * Data model generator for the delayed execution configuration.
 */
@Generator (3122)
public interface DelayedExecutionConfigDataModelGenerator extends DataModelGenerator<MapDataModel> {
  
}
