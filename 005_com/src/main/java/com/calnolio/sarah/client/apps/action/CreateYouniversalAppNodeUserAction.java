/*
 * Lets the user pick a licensed app of NODE integration type and creates a node for it under the
 * parent node from the creation config. doExecute first filters the known app descriptors and
 * stops with an information message when none remain. Otherwise it shows SelectAppDialog and,
 * unless the dialog is canceled, sends the chosen app id and the entered name to the
 * YouniversalAppsServlet. Server failures during creation are shown to the user rather than
 * propagated.
 */
package com.calnolio.sarah.client.apps.action;

import com.calnolio.app_descriptor.AppDescriptor;
import com.calnolio.app_descriptor.AppIntegrationType;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.license.LicenseTools;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.platform_client.YouniversalAppsClientComponent;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.dialogs.SelectAppDialog;
import com.calnolio.sarah.client.misc.AbstractCreateNodeUserAction;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.YouniversalAppsServlet;
import com.calnolio.sarah.shared.misc.NodeCreationConfig;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.stream.Collectors;

import ln.base_data.i18n.UIText;

/**
 * Action for creating YouniversalApp nodes.
 */
public final class CreateYouniversalAppNodeUserAction extends AbstractCreateNodeUserAction {

    /**
     * Read once in the constructor, so later changes to the config do not affect which node
     * receives the new child.
     */
    private final IdentifiableView parentNode;

    /**
     * @param uiContext          The {@link UIContext}.
     * @param nodeCreationConfig The {@link NodeCreationConfig}.
     */
    public CreateYouniversalAppNodeUserAction(UIContext uiContext, NodeCreationConfig nodeCreationConfig) {
        super(uiContext, nodeCreationConfig);
        parentNode = nodeCreationConfig.getParentNode();
    }

    @Override
    protected void doExecute(ActionEvent e) {
        // Keep only licensed apps of NODE type
        List<AppDescriptor> allApps = YouniversalAppsClientComponent.instance().getAllAppDescriptors();
        // An app must pass both filters: an app of NODE type that the current license does not
        // cover is dropped, and so is a licensed app of any other integration type.
        List<AppDescriptor> selectableApps =
                allApps.stream()
                        .filter(app -> app.getAppIntegrationType() == AppIntegrationType.NODE)
                        .filter(app -> LicenseTools.isLicensed(SarahAccessBridge.getInstance().getLicense(), app))
                        .collect(Collectors.toList());

        try {
            // With nothing to choose, the selection dialog is never opened and no server call is
            // made.
            if (selectableApps.isEmpty()) {
                LNOptionPane.showInformationMessage(getOwner(), UIText.DE("App wählen"), UIText.DE("Es sind keine wählbaren Apps vorhanden."));
                return;
            }
        } catch (ServerAccessException ex) {
            throw passThrough(ex);
        }

        SelectAppDialog selectAppDialog = new SelectAppDialog(getUIContext(), selectableApps);
        selectAppDialog.showDialog();
        // A canceled dialog ends the action without creating anything.
        if (!selectAppDialog.isCanceled()) {
            AppDescriptor selectedApp = selectAppDialog.getSelectedApp();
            String name = selectAppDialog.getName();
            try {
                var service = ServletAccess.get(YouniversalAppsServlet.class);
                // The parent's object ID, the app id's value and the name typed in the dialog are
                // sent together; the created node is not returned or used here.
                service.createYouniversalAppNode(parentNode.getObjectID(), selectedApp.getAppId().value, name);
            } catch (ServerAccessException ex) {
                // The error is displayed and swallowed, so from the caller's view the action
                // completes normally.
                ServerAccessUIUtil.showErrorMessage(getUIContext(), ex);
            }
        }
    }

    /**
     * Returns the exception unchanged so that a call site can write throw passThrough(ex).
     */
    private static ServerAccessException passThrough(ServerAccessException ex) {
        return ex;
    }
}
