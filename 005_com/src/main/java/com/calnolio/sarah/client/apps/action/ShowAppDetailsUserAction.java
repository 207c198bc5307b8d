package com.calnolio.sarah.client.apps.action;

import com.calnolio.awt.AwtSurface;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.platform_api.InstalledYouniversalApp;
import com.calnolio.platform_api.YouniversalAppsActorApi;
import com.calnolio.platform_ui.details.AppDetails;
import com.calnolio.sarah.client.apps.access.ui.UIContextAccessImplementation;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.useraction.ClientUserAction;

import java.awt.event.ActionEvent;
import java.util.Objects;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.VarChar;
import ln.ui_x.dialog.DialogBuilder;

/**
 * Action to display the details of an installed YouniversalApp.
 */
@EnhancedBySuperJava
public class ShowAppDetailsUserAction extends ClientUserAction {

    private final long installedAppId;

    /**
     * Constructor.
     *
     * @param uiContext      The {@link UIContext}.
     * @param installedAppId The id of the {@link InstalledYouniversalApp} to be shown.
     */
    public ShowAppDetailsUserAction(UIContext uiContext, long installedAppId) {
        super(uiContext, UIText.DE("App-Details anzeigen"), Symbol.LOGO_CALNOLIO_16);
        this.installedAppId = installedAppId;
    }

    @Override
    protected void doExecute(ActionEvent e) {
        // The actor address is derived from the current model key. With no model key,
        // requireNonNull throws before any request is sent. The same stage alias is passed to
        // AppDetails below.
        final var api = YouniversalAppsActorApi.of(YouniversalAppsActorApi.createActorAddress(
                        Objects.requireNonNull(SarahAccessBridge.getInstance().getModelKey()).toString())
                .withRemoteStageAlias("LNFOS"));

        // Before we can display the details, we need to retrieve the InstalledApp from the backend
        api.appDetails().getInstalledApp(installedAppId)
                // On success we display the details
                .thenDontWait(installedApp -> showAppDetails(getUIContext(), api, installedApp))
                .comment(ShowAppDetailsUserAction.class, "doExecute", "ShowAppDetailsUserAction.java", 54)
                // On error we show a simple error dialog
                .catchThenDontWait(failure ->
                        LNOptionPane.showErrorMessage(getOwner(), VarChar.safeValueOf(failure.message())))
                .comment(ShowAppDetailsUserAction.class, "doExecute", "ShowAppDetailsUserAction.java", 55);
    }

    /**
     * Runs once the installed app has arrived. It builds the details view and opens it in a
     * dialog.
     */
    private static void showAppDetails(UIContext uiContext, YouniversalAppsActorApi api, InstalledYouniversalApp installedApp) {
        final var appDetails = new AppDetails(api, installedApp, "LNFOS");

        // We turn it into an AWT component, in order to display it in an XDialog.
        final var appDetailsComponent =
                AwtSurface.of(appDetails.createAppDetailsUI(new UIContextAccessImplementation(null)));

        final FormPanel formPanel = new FormPanel();
        formPanel.add(0, 0, appDetailsComponent.awtComponent(), FormAlignment.BOTH_FILL);
        // Lets the single cell take all extra space when the dialog is resized.
        formPanel.addColToFillIfSpaceAvailable(0);
        formPanel.addRowToFillIfSpaceAvailable(0);

        // The dialog is non-modal, so this method returns while the dialog is still open. The
        // details and their AWT wrapper are released only in onClose.
        DialogBuilder.forOKCancel(uiContext)
                .owner(uiContext.getXWindow())
                .content(formPanel)
                .cancelButtonHidden() // We don't want to provide a cancel button
                .modal(false)
                .onClose(() -> {
                    // Both are destroyed together, because the AWT surface wraps the UI created
                    // from appDetails.
                    appDetails.destroy();
                    appDetailsComponent.destroy();
                })
                .create()
                .show();
    }
}
