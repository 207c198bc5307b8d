/*
 * Builds the attribute section's toolbar. Its search is restricted by a fixed OID search
 * parameter, and a separate group holds hyperlinks for importing and exporting attributes, usable
 * only with the ImportExportAttributes permission.
 */
package com.calnolio.sarah.client.sections.attribute;

import com.calnolio.lisa.applicationframe.section.DefaultExplorerDetailSection;
import com.calnolio.lisa.applicationframe.section.ExplorerDetailSectionToolBar;
import com.calnolio.lisa.applicationframe.toolbar.ToolBarGroup;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.sarah.client.misc.SectionSearchProvider;
import com.calnolio.sarah.shared.misc.SarahPermissions;

/**
 * Toolbar for Attribute section
 *
 */
public class AttributeToolbar extends ExplorerDetailSectionToolBar {

    private static final String HYPERLINK_TOOLBAR_GROUP = "hyperlinkToolbarGroup";

    public AttributeToolbar(DefaultExplorerDetailSection explorerSection) {
        super(explorerSection,
            new SectionSearchProvider(explorerSection,
                new SectionSearchProvider.OIDSearchParameterProvider(3800L)));
        // The hyperlinks go into their own named group, added after the superclass constructor has
        // finished.
        addHyperlinks(newGroup(HYPERLINK_TOOLBAR_GROUP));
    }

    protected void addHyperlinks(ToolBarGroup group) {
        LNHyperlink importHyperlink = new AttributeExcelActions.ImportAttributesAction(getUiContext()).createHyperLink();
        LNHyperlink exportHyperlink = new AttributeExcelActions.ExportAttributesAction(getUiContext()).createHyperLink();

        // The permission is read once here, and both hyperlinks share the result.
        boolean enable = com.calnolio.permission.SecurityManager.current().hasPermission(SarahPermissions.AttributePermissions.ImportExportAttributes);
        importHyperlink.setUsable(enable);
        exportHyperlink.setUsable(enable);

        // Import is added before export, which fixes their order in the group.
        group.add(importHyperlink);
        group.add(exportHyperlink);
    }
}
