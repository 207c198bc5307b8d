/*
 * Chooses the detail sections for a tree selection. A node whose delegate class is the persistent
 * text template type gets only TextTemplateDPSection, and any other selection is handled by the
 * folder controller. The text template key given to the constructor is pushed into each
 * TextTemplateDPSectionModel before the superclass configures it, so the model can check
 * permissions for that key.
 */
package com.calnolio.sarah.client.tree.texttemplate;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.sarah.client.sections.folder.FolderElementDetailPanelController;
import com.calnolio.sarah.shared.misc.SarahPermissions;

import java.util.Collections;
import java.util.List;

import ln.base_data.permission.Permission;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

/**
 * Controller for the {@link com.calnolio.lisa.applicationframe.section.detailpanel.DPSection} of a text template.
 */
class TextTemplateDPSectionController extends FolderElementDetailPanelController {

	@NotNull
	private final String textTemplateKey;

	public TextTemplateDPSectionController(@NotNull String textTemplateKey) {
		this.textTemplateKey = textTemplateKey;
    }

    @Override
	public List<Class<? extends DPSection>> getCurrentDPSectionClassList(Object selected) {
        TreeDataNode node = (TreeDataNode)selected;
        List<Class<? extends DPSection>> result;

		// A null selection, a folder or any other node type takes the superclass path; the type
		// test compares the delegate class name as a string.
		if (node != null && Util.equals(node.getDelegateClass(), "com.calnolio.sarah.database.model.tree.doc.PersistentTextTemplate")) {
			result = Collections.<Class<? extends DPSection>>singletonList(TextTemplateDPSection.class);
        }
        else {
            result = super.getCurrentDPSectionClassList(node);
        }
        return result;
    }

    @Override
    public void configureDPSectionModel(DPSectionModel sectionModel, boolean forceNew) {
        // The key is set before the call to super, so it is already in place while the superclass
        // configures the model.
        if (sectionModel instanceof TextTemplateDPSectionModel) {
			((TextTemplateDPSectionModel)sectionModel).setTextTemplateKey(textTemplateKey);
        }
        super.configureDPSectionModel(sectionModel, forceNew);
    }

	@Override
	protected Permission getFolderEditingPermission(Object selected) {
		// Folder editing requires the permission for all text templates, regardless of the
		// selection or of textTemplateKey.
		return SarahPermissions.TextTemplatePermissions.createAllTextTemplatesPermission(true);
    }
}
