package com.calnolio.sarah.shared.communication.datamodel;

import com.calnolio.sarah.shared.communication.framework.annotation.Generator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;
import com.calnolio.sarah.shared.datamodel.MapDataModel;

/**
 * data model generator for corporate design resources
 */
@Generator(962)
public interface CorporateDesignResourceDataModelGenerator extends DataModelGenerator<MapDataModel> {

}
