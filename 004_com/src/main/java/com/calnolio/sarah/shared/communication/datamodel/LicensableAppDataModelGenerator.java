package com.calnolio.sarah.shared.communication.datamodel;

import com.calnolio.sarah.shared.communication.framework.annotation.Generator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;
import com.calnolio.sarah.shared.datamodel.MapDataModel;

/**
 * data model generator for licensable apps
 */
@Generator(2826)
public interface LicensableAppDataModelGenerator extends DataModelGenerator<MapDataModel> {

}
