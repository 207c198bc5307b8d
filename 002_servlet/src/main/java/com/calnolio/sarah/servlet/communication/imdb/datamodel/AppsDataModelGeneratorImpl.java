package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.identifiable.database.notification.ClassNotificationKey;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.sarah.database.apps.Apps;
import com.calnolio.sarah.database.apps.BlueprintFolder;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.shared.datamodel.DefaultFolderDataModel;
import com.calnolio.sarah.shared.datamodel.app.AppsDataModelGenerator;

/**
 * The apps of the database: below the apps node its blueprint root folders (standard, with the
 * outdated one inside, other and those added later) with their blueprints and the apps made from them.
 */
public class AppsDataModelGeneratorImpl extends AbstractAppSupportingFolderElementDMG implements AppsDataModelGenerator
{
	@SuppressWarnings("unchecked")
	@Override
	protected NotificationKey[] getNotificationKeys()
	{
		return new NotificationKey[]{
				new ClassNotificationKey(Apps.class.getName()),
				new ClassNotificationKey(BlueprintFolder.class.getName())
			};
	}

	@Override
	protected DefaultFolderDataModel generateDataModel()
	{
		Apps apps = ModelRoot.current().getApps();
		TreeDataNode root = apps.createIdentifiableView();
		for (BlueprintFolder folder : apps.getChildren())
		{
			root.addChild(buildTree(folder));
		}
		return new DefaultFolderDataModel(dataModelGeneratorParameter, root);
	}
}
