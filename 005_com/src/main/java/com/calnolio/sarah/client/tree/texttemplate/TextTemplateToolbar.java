/*
 * Adds, to the standard explorer toolbar with search, a hyperlink for creating a new text
 * template, but only when the current security manager grants the text template permission for the
 * given key.
 */
package com.calnolio.sarah.client.tree.texttemplate;

import com.calnolio.lisa.applicationframe.section.DefaultExplorerDetailSection;
import com.calnolio.lisa.applicationframe.section.ExplorerDetailSectionToolBar;
import com.calnolio.sarah.client.view.ViewModelSearchProvider;
import com.calnolio.sarah.shared.misc.SarahPermissions;

public class TextTemplateToolbar extends ExplorerDetailSectionToolBar {

	/**
	 * Name of the toolbar group that holds the create link.
	 */
	public static final String MAIN_GROUP = "mainTextTemplate";

	public TextTemplateToolbar(DefaultExplorerDetailSection explorerDetailSection, String textTemplateKey) {
		super(explorerDetailSection, new ViewModelSearchProvider(explorerDetailSection));

		// The permission is checked once, while the toolbar is built; later permission changes do
		// not add or remove the link.
		addCreateActionIfPermitted(textTemplateKey);
	}

	private void addCreateActionIfPermitted(String textTemplateKey) {
		if (com.calnolio.permission.SecurityManager.current()
				.hasPermission(SarahPermissions.TextTemplatePermissions.create(textTemplateKey, true))) {
			TextTemplatePopupController.NewTextTemplateAction actionNew =
					new TextTemplatePopupController.NewTextTemplateAction(getSection());

			// This action is built from the section, so it follows the explorer's selected node
			// and creates the template under whichever node is current.
			newGroup(MAIN_GROUP).add(actionNew.createHyperLink());
		}
	}
}
