/*
 * Builds a tree node's properties dialog by wrapping a NodePropertiesDialogController for
 * NodePropertiesDPSection in a generic detail-panel dialog, passing the caller's readOnlyDialog
 * flag on to that controller.
 */
package com.calnolio.sarah.client.tree;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;
import com.calnolio.lisa.panelwidgets.DetailPanelDialogCreator;
import com.calnolio.lisa.ui.UIContext;

import ln.base_data.i18n.UIText;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.XDialog;

public class DefaultNodePropertiesDialogGenerator implements NodePropertiesDialogGenerator {

    @Override
    public XDialog generate(XWindow owner, UIContext uiContext, TreeDataNode node, AppFrameViewConfig viewConfig, boolean readOnlyDialog) {
        // The dialog is modal, opens straight in edit mode, discards edits on cancel, lets Enter
        // act on the default OK button and has a fixed German title.
        DetailPanelDialogCreator.Config config = new DetailPanelDialogCreator.Config.ConfigBuilder(owner, uiContext, viewConfig, new NodePropertiesDialogController(NodePropertiesDPSection.class, readOnlyDialog), node, UIText.DE("Eigenschaften"))
            .modal(true)
            .enterEditModeOnStart(true)
            .abortChangesOnCancel(true)
            .detailPanelDialogCapableProperty(DetailPanelDialogCreator.Config.CloseOnEnterOption.OK_BUTTON_DEFAULT_CAPABLE)
            .buildConfig();
        // Opens at a fixed size of 600 by 350.
        return DetailPanelDialogCreator.create(null, config, uiContext, DetailPanelDialogCreator.DialogSizeConfig.withSize(600, 350), false);
    }

}
