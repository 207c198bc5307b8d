package com.calnolio.sarah.client.tree;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;
import com.calnolio.lisa.ui.UIContext;

import ln.ui_x.XWindow;
import ln.ui_x.dialog.XDialog;

/**
 * Implementors can specify how to create the dialog for the NodeProperties
 */
public interface NodePropertiesDialogGenerator {

    /**
     * generate a new instance of a dialog for the specified tree node and view config.
     * Returns the dialog to be displayed
     *
     * @param explorerNode the node to navigate to (and also the selected Explorer Node when the dialog is opened) (may be null in some circumstances!)
     */
    XDialog generate(XWindow parent, UIContext context, TreeDataNode explorerNode, AppFrameViewConfig viewConfig, boolean enableWriteAccess);

}
