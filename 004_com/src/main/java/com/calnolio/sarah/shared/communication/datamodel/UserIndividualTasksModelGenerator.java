package com.calnolio.sarah.shared.communication.datamodel;

import com.calnolio.sarah.shared.communication.framework.annotation.Generator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;

/**
 * Data model generator for the individual tasks of a user.
 */
@Generator(952)
public interface UserIndividualTasksModelGenerator extends DataModelGenerator {


}
