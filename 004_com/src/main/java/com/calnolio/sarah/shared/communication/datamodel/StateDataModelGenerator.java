package com.calnolio.sarah.shared.communication.datamodel;

import com.calnolio.sarah.shared.communication.framework.annotation.Generator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;
import com.calnolio.sarah.shared.datamodel.MapDataModel;

/**
 * Data model generator for states.
 *
 */
@Generator(949)
public interface StateDataModelGenerator extends DataModelGenerator<MapDataModel> {
}
