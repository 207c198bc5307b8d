/*
 * Holds the values of one text template being edited and decides its access. It grants write
 * access only when the current security manager allows the text template permission for the
 * configured key, and read access otherwise. After a successful commit, it rebuilds a TextTemplate
 * from the "shortCut" and "mediaDocument" values and stores it as the current explorer node's
 * "defaultUserObject", which the tree's shortcut column and the selection dialog read.
 */
package com.calnolio.sarah.client.tree.texttemplate;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.doc.editor.TextTemplate;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.sarah.client.view.DefaultDPSectionModel;
import com.calnolio.sarah.shared.misc.SarahPermissions;

/**
 * Model for the {@link com.calnolio.lisa.applicationframe.section.detailpanel.DPSection} of a text template.
 */
public class TextTemplateDPSectionModel extends DefaultDPSectionModel {

    /**
     * Stays null until the controller calls setTextTemplateKey from configureDPSectionModel.
     */
    private String textTemplateKey;

    @Override
    public DPSectionModel.DPSectionMode getDPSectionMode() {
        DPSectionModel.DPSectionMode result;

        if (com.calnolio.permission.SecurityManager.current()
                .hasPermission(SarahPermissions.TextTemplatePermissions.create(textTemplateKey, true))) {
            result = DPSectionModel.DPSectionMode.WRITE_ACCESS;
        }
        else {
            result = DPSectionModel.DPSectionMode.READ_ACCESS;
        }
        return result;
    }

    @Override
    protected boolean doCommitChanges() {
        boolean result = super.doCommitChanges();

        // When the superclass commit fails, the node keeps its previous user object and false is
        // returned.
        if (result) {
            TextTemplate textTemplate = TextTemplate.create((String)getValue("shortCut"),
                    (MediaDocument)getValue("mediaDocument"));

            getCurrentExplorerNode().setUserObject("defaultUserObject", textTemplate);
        }
        return result;
    }

    void setTextTemplateKey(String textTemplateKey) {
        this.textTemplateKey = textTemplateKey;
    }
}
