/*
 * Supplies the HTML editor settings for this client: which elements may be created, whether the
 * buttons panel and cascading icon chooser appear, how media files become available, and where
 * text templates come from. Shortcut lookup reads the tree data model obtained for the key
 * TextTemplatesDefault, and the template editor opens with that same key, so both work on one
 * template tree.
 */
package com.calnolio.sarah.client.tree;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.doc.editor.HTMLEditorConfig;
import com.calnolio.lisa.doc.editor.TextTemplate;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.tree.texttemplate.TextTemplateSectionGenerator;
import com.calnolio.sarah.shared.communication.datamodel.TextTemplateDMG;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.sarah.shared.misc.TextTemplateDataModelGeneratorParameter;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.EnumSet;
import java.util.Set;

/**
 * Default implementation of {@link HTMLEditorConfig}.
 */
public class DefaultSarahHTMLEditorConfig implements HTMLEditorConfig {

    @Override
    public Set<HTMLEditorElement> getAvailableElementsToCreate() {
        Set<HTMLEditorElement> set =  EnumSet.allOf(HTMLEditorElement.class);
        set.remove(HTMLEditorElement.DOT);
        set.remove(HTMLEditorElement.TODO);
        return set;
    }

    @Override
    public boolean shouldShowButtonsPanel() {
        return true;
    }

    @Override
    public boolean isCascadingIconChooserAvailable() {
        // Depends on the current license, read through the privileged bridge lookup below.
        return getAccessBridge().getLicense().isAdam();
    }
    
    @Override
    public FileAvailability getMediaDocumentFileAvailability() {
        return FileAvailability.YES_LOAD_LATER_MANUALLY;
    }

    @Override
    public byte getMediaDocumentIconAvailableType() {
        return 3;
    }

    @Override
    public TextTemplate getTextTemplate(String shortCut) {
        return findTemplate(((TreeDataModel) DataModelAccess.get(TextTemplateDMG.class, new TextTemplateDataModelGeneratorParameter(TextTemplateDMG.class, "TextTemplatesDefault"))).getRoot(), shortCut);
    }

    @Override
    public TextTemplate showTextTemplateEditor(UIContext uiContext) {
        return TextTemplateSectionGenerator.show(uiContext, "TextTemplatesDefault");
    }

    /**
     * Depth-first search that checks a node's own template before its children, in child order,
     * and returns the first enabled template whose shortcut equals the given one exactly. It
     * returns null when the subtree has none. If a parent and its child both match, the parent is
     * returned.
     */
    private TextTemplate findTemplate(TreeDataNode node, String shortCut) {
        TextTemplate textTemplate = (TextTemplate)node.getUserObject("defaultUserObject");
        if (textTemplate != null && !textTemplate.isDisabled() && textTemplate.getShortCut().equals(shortCut)) {
            return textTemplate;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            TextTemplate found = findTemplate(node.getChild(i), shortCut);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static SarahAccessBridge getAccessBridge() {
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }

}
