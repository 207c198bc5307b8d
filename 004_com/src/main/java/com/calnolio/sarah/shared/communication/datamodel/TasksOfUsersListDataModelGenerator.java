package com.calnolio.sarah.shared.communication.datamodel;

import com.calnolio.sarah.shared.communication.framework.annotation.Generator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;

/**
 * Generates the model of tasks of the users.
 *
 */
@Generator(955)
public interface TasksOfUsersListDataModelGenerator extends DataModelGenerator {


}
