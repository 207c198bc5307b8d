/*
 * Creates a DefaultHierarchyTreeGenerator for each generator parameter and hands it to the
 * delegating base class. The parameter's object ID becomes the only notification key, so that
 * delegate is tied to notifications for that one object.
 */
package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.sarah.database.notification.ObjectNotificationKey;
import com.calnolio.sarah.shared.communication.datamodel.TreeDMG;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.misc.ObjectDataModelGeneratorParameter;

public class TreeDMGImpl extends AbstractDelegatingDataModelGenerator<DefaultHierarchyTreeGenerator> implements TreeDMG
{
	@Override
	protected DefaultHierarchyTreeGenerator createDataModelGenerator(DataModelGeneratorParameter dataModelGeneratorParameter)
	{
		// A parameter of any other type fails here with a ClassCastException.
		ObjectDataModelGeneratorParameter objectDMGP = ((ObjectDataModelGeneratorParameter)dataModelGeneratorParameter);

		NotificationKey[] notificationKeys = new NotificationKey[] {
				new ObjectNotificationKey(objectDMGP.getObjectID())
			};
		// The uncast parameter is passed on, but it is the same object as objectDMGP.
		return new DefaultHierarchyTreeGenerator(dataModelGeneratorParameter, notificationKeys);
	}
}
