package com.calnolio.sarah.shared.communication.datamodel;

import com.calnolio.sarah.shared.communication.framework.annotation.Generator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;

/**
 * Data model generator for the tree.
 *
 */
@Generator(943)
public interface TreeDMG extends DataModelGenerator {
}
