package com.calnolio.sarah.shared.communication.datamodel;

import com.calnolio.sarah.shared.communication.framework.annotation.Generator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;

/**
 * This data model generator is used to create the task project model.
 *
 */
@Generator(951)
public interface TaskProjectModelGenerator extends DataModelGenerator {


}
