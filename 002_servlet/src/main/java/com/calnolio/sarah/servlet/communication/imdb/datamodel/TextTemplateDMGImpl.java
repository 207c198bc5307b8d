/*
 * Supplies the folder data model for text templates. It registers notification keys for both the
 * template class and the template-folder class. On generation, it takes the template root folder
 * from the current model root and wraps the tree built from it, with the generator parameter, in a
 * DefaultFolderDataModel.
 */
package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.identifiable.database.notification.ClassNotificationKey;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.tree.doc.PersistentTextTemplate;
import com.calnolio.sarah.database.model.tree.doc.PersistentTextTemplateFolder;
import com.calnolio.sarah.database.model.tree.doc.TextTemplateManager;
import com.calnolio.sarah.shared.communication.datamodel.TextTemplateDMG;
import com.calnolio.sarah.shared.datamodel.DefaultFolderDataModel;

public class TextTemplateDMGImpl extends AbstractFolderElementDMG<DefaultFolderDataModel> implements TextTemplateDMG
{
	@SuppressWarnings("unchecked")
	@Override
	protected NotificationKey[] getNotificationKeys()
	{
		// Both classes are listed because the built tree holds folders as well as templates.
		return new NotificationKey[]{
				new ClassNotificationKey(PersistentTextTemplate.class.getName()),
				new ClassNotificationKey(PersistentTextTemplateFolder.class.getName())
			};
	}
	
	@Override
	protected DefaultFolderDataModel generateDataModel()
	{
		// The manager is looked up through ModelRoot.current() on every call rather than held in a
		// field.
		TextTemplateManager ttManager = ModelRoot.current().getTextTemplateManager();
		
		return new DefaultFolderDataModel(
					dataModelGeneratorParameter,
					buildTree(ttManager.getTextTemplateRootFolder())
				);
	}
}
