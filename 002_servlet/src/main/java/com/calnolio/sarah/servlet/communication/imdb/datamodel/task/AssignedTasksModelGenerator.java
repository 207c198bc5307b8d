/*
 * Gives the individual-tasks generator a node filter that keeps the nodes assigned to one user,
 * the user whose id is the object id of the generator parameter.
 */
package com.calnolio.sarah.servlet.communication.imdb.datamodel.task;

import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.sarah.database.model.task.MyTaskEMailNotificationHandler;
import com.calnolio.sarah.database.model.tree.NodeFilter;
import com.calnolio.sarah.shared.datamodel.task.TaskUserIndividualDataModelGeneratorParameter;
import com.calnolio.sarah.shared.misc.ObjectDataModelGeneratorParameter;
import com.calnolio.user.database.model.User;

/** 
 * {@link AbstractIndividualTasksModelGenerator} which returns the nodes, which were assigned to the 
 * user of the user oid in {@link ObjectDataModelGeneratorParameter#getObjectID()}
 * 
 */
public class AssignedTasksModelGenerator extends AbstractIndividualTasksModelGenerator
{
    public AssignedTasksModelGenerator(TaskUserIndividualDataModelGeneratorParameter dataModelGeneratorParameter)
    {
        super(dataModelGeneratorParameter);
    }
    
    @Override
    protected NodeFilter getNodeFilter()
    {
        // The parameter is read as an ObjectDataModelGeneratorParameter, so the user id must be
        // its object id.
        long userOID = ((ObjectDataModelGeneratorParameter) dataModelGeneratorParameter).getObjectID();
        User user = null;
        try
        {
            // getObject throws IdentifiableNotFoundException for an unknown id; the cast assumes
            // that any object found is a User.
            user = (User) getObject(userOID);
        }
        catch (IdentifiableNotFoundException ex)
        {
            // unknown user: filter without user
        }
        return new MyTaskEMailNotificationHandler.AssignedNodeFilter(user);
    }
}
