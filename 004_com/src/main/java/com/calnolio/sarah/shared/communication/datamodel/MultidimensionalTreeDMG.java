/*
 * Declares a raw data model generator tagged with generator id 989; it adds no methods.
 */
package com.calnolio.sarah.shared.communication.datamodel;

import com.calnolio.sarah.shared.communication.framework.annotation.Generator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;

@Generator(989)
public interface MultidimensionalTreeDMG extends DataModelGenerator {
}
