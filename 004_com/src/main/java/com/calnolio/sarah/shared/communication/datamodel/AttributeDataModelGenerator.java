/*
 * Declares a data model generator whose model type is AttributeDataModel, tagged with generator id
 * 959 and adding no methods.
 */
package com.calnolio.sarah.shared.communication.datamodel;

import com.calnolio.sarah.shared.communication.framework.annotation.Generator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;
import com.calnolio.sarah.shared.datamodel.attribute.AttributeDataModel;

@Generator(959)
public interface AttributeDataModelGenerator extends DataModelGenerator<AttributeDataModel> {

}
