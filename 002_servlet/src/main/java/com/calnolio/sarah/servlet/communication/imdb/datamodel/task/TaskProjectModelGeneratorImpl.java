/*
 * Creates, for each parameter, a DefaultHierarchyTreeGenerator over one task project tree,
 * subscribed only to notifications for that project's object id.
 */
package com.calnolio.sarah.servlet.communication.imdb.datamodel.task;

import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.sarah.database.notification.ObjectNotificationKey;
import com.calnolio.sarah.servlet.communication.imdb.datamodel.AbstractDelegatingDataModelGenerator;
import com.calnolio.sarah.servlet.communication.imdb.datamodel.DefaultHierarchyTreeGenerator;
import com.calnolio.sarah.shared.communication.datamodel.TaskProjectModelGenerator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.misc.ObjectDataModelGeneratorParameter;

public class TaskProjectModelGeneratorImpl extends AbstractDelegatingDataModelGenerator<DefaultHierarchyTreeGenerator>
        implements TaskProjectModelGenerator
{
    @Override
    protected DefaultHierarchyTreeGenerator createDataModelGenerator(DataModelGeneratorParameter parameter)
    {
        // The parameter must be an ObjectDataModelGeneratorParameter; its object id both selects
        // the tree and forms the single notification key.
        ObjectDataModelGeneratorParameter objectParams = (ObjectDataModelGeneratorParameter) parameter;
        NotificationKey[] keys = {new ObjectNotificationKey(objectParams.getObjectID())};
        return new DefaultHierarchyTreeGenerator(parameter, keys);
    }
}
