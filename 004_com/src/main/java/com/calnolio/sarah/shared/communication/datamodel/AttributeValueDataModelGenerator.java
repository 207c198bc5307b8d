/*
 * Declares a data model generator whose model type is AttributeValueDataModel, tagged with
 * generator id 960 and adding no methods.
 */
package com.calnolio.sarah.shared.communication.datamodel;

import com.calnolio.sarah.shared.communication.framework.annotation.Generator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;
import com.calnolio.sarah.shared.datamodel.attribute.AttributeValueDataModel;

@Generator(960)
public interface AttributeValueDataModelGenerator extends DataModelGenerator<AttributeValueDataModel> {

}
