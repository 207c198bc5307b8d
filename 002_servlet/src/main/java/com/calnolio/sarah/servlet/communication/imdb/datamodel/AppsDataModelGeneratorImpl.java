package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.identifiable.database.notification.ClassNotificationKey;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.sarah.database.apps.Apps;
import com.calnolio.sarah.database.apps.BlueprintFolder;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.shared.datamodel.DefaultFolderDataModel;
import com.calnolio.sarah.shared.datamodel.app.AppsDataModelGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The apps of the database: below the apps node its blueprint folders (standard, other, outdated
 * and those added later) with their blueprints and the apps made from them.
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
		List<BlueprintFolder> folders = new ArrayList<>(Arrays.asList(apps.getStandardBlueprintRootFolder(),
				apps.getOtherBlueprintRootFolder(), apps.getOutdatedBlueprintFolder()));
		folders.addAll(apps.getChildren());
		for (BlueprintFolder folder : folders)
		{
			if (folder != null)
			{
				root.addChild(buildTree(folder));
			}
		}
		return new DefaultFolderDataModel(dataModelGeneratorParameter, root);
	}
}
