/*
 * Chooses the individual-tasks generator for each parameter: the assigned-tasks generator when the
 * parameter's type is 1, and the watched-tasks generator for any other type value.
 */
package com.calnolio.sarah.servlet.communication.imdb.datamodel.task;

import com.calnolio.sarah.servlet.communication.imdb.datamodel.AbstractDelegatingDataModelGenerator;
import com.calnolio.sarah.shared.communication.datamodel.UserIndividualTasksModelGenerator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.task.TaskUserIndividualDataModelGeneratorParameter;

public class UserIndividualTasksModelGeneratorImpl extends AbstractDelegatingDataModelGenerator<AbstractIndividualTasksModelGenerator>
        implements UserIndividualTasksModelGenerator
{
    @Override
    protected AbstractIndividualTasksModelGenerator createDataModelGenerator(DataModelGeneratorParameter parameter)
    {
        // The cast requires a TaskUserIndividualDataModelGeneratorParameter, and that same object
        // is passed on to the chosen generator.
        TaskUserIndividualDataModelGeneratorParameter taskUserParams = (TaskUserIndividualDataModelGeneratorParameter) parameter;
        // type 1: tasks assigned to the user
        if (taskUserParams.getType() == 1)
        {
            return new AssignedTasksModelGenerator(taskUserParams);
        }
        else
        {
            return new WatchedTasksModelGenerator(taskUserParams);
        }
    }
}
