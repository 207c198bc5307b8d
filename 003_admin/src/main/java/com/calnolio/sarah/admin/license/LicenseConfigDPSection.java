/*
 * Shows the installation's licensing state and offers actions to activate, refresh, switch or
 * deactivate the license. initDPSection reads the current licensing state and license through the
 * access bridge, builds the action links and the InfoPanel, and sets which links are visible.
 * activate repeats that read each time the section is activated. Each link starts a flow in
 * ActivationDialogs and hands over updateActionVisibility as the callback, which refreshes the
 * info panel and the link visibility. initDPSection has to run before activate or any callback,
 * because updateActionVisibility uses infoPanel.
 */
package com.calnolio.sarah.admin.license;

import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanelTitleComponent;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.license.InfoPanel;
import com.calnolio.lisa.license.License;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.lisa.license.activation.LicensingState;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.admin.changeevent.AdminClientChangeEventDetailPanelTitleComponent;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.misc.ChangeEventDetailPanelTitleComponent;

import java.awt.event.ActionListener;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Objects;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * detail panel for license management
 */
public class LicenseConfigDPSection extends NonScrollingDPSection {

    private final FormPanel generalPanel = new FormPanel(UIText.DE("Allgemein"), true);
    private final LNHyperlink activateInstallationLink = new LNHyperlink(UIText.DE("Installation aktivieren"));
    private final LNHyperlink updateLicenseLink = new LNHyperlink(UIText.DE("Lizenz aktualisieren"));
    private final LNHyperlink switchLicenseLink = new LNHyperlink(UIText.DE("Lizenz wechseln"));
    private final LNHyperlink deactivateInstallationLink = new LNHyperlink(UIText.DE("Installation deaktivieren"));

    /**
     * Created in initDPSection and null until then.
     */
    private InfoPanel infoPanel;

    /**
     * Each listener looks up context only when clicked and throws NullPointerException if it is
     * null. switchLicenseLink reuses activateInstallationListener, so switching the license runs
     * the same activation flow.
     */
    private final ActionListener refreshLicenseListener =
            event -> ActivationDialogs.refreshLicense(Objects.requireNonNull(this.context), this::updateActionVisibility, true);
    private final ActionListener activateInstallationListener =
            event -> ActivationDialogs.activateInstallation(Objects.requireNonNull(this.context), this::updateActionVisibility);
    private final ActionListener deactivateInstallationListener =
            event -> ActivationDialogs.deactivateInstallation(Objects.requireNonNull(this.context), this::updateActionVisibility);

    public Class getDPSectionModelClass() {
        return null;
    }

    @Override
    public void initDPSection() {
        LicensingState state = getAccessBridge().getVirtualSocket().readLicensingState();
        License license = getAccessBridge().getLicense();
        // An activation server gets a caption saying no actions are available, and
        // updateActionVisibility hides all four links for it.
        boolean isActivationServer = license.getLicenseModules().contains(LicenseModule.ACTIVATION_SERVER);

        infoPanel = new InfoPanel(this.context, license, state);
        infoPanel.setOpaque(false);

        this.generalPanel.setFormPanelType(FormPanel.FormPanelType.GENERAL_PANEL);

        UIText actionCaption = isActivationServer
                ? UIText.DE("Es sind keine Aktionen für den Aktivierungsserver verfügbar, da er seine Lizenz nicht verändern kann.")
                : UIText.DE("Aktion:");
        this.generalPanel.add(0, 0, LNLabel.createCaption(actionCaption));

        this.activateInstallationLink.addActionListener(activateInstallationListener);
        // The activate and update links share cell (1,0). updateActionVisibility shows activate
        // only when the state is not ACTIVATED and update only when it is, so at most one of them
        // is visible.
        this.generalPanel.add(1, 0, this.activateInstallationLink);
        this.updateLicenseLink.addActionListener(refreshLicenseListener);
        this.generalPanel.add(1, 0, this.updateLicenseLink);
        this.deactivateInstallationLink.addActionListener(deactivateInstallationListener);
        this.generalPanel.add(2, 0, this.switchLicenseLink);
        this.switchLicenseLink.addActionListener(activateInstallationListener);
        this.generalPanel.add(3, 0, this.deactivateInstallationLink);

        // Column 3, the deactivate link, takes any extra width of the panel.
        this.generalPanel.addColToFillIfSpaceAvailable(3);

        VerticalFormFlowLayout layout = VerticalFormFlowLayout.createForDetailPanel(this);
        layout.addRow(this.generalPanel);
        layout.addRow(infoPanel);

        // Sets the initial link visibility from the same state and license the info panel was
        // built with.
        updateActionVisibility(state, license);
    }

    @Override
    public void activate() {
        super.activate();
        // Reads the state and license again rather than reusing those from initDPSection, so each
        // activation reflects the current licensing.
        updateActionVisibility(getAccessBridge().getVirtualSocket().readLicensingState(), getAccessBridge().getLicense());
    }

    @Override
    public void setUsableComponents(boolean isUsable) {
        this.generalPanel.setUsable(isUsable);
        this.activateInstallationLink.setUsable(!isUsable);
        this.updateLicenseLink.setUsable(!isUsable);
        this.deactivateInstallationLink.setUsable(!isUsable);
        this.switchLicenseLink.setUsable(!isUsable);
    }

    @NotNull
    @Override
    public Data getTitle() {
        return UIText.DE("Lizenzierung");
    }

    @Nullable
    public HelpID getHelpID() {
        return HelpID.create("LicenseConfigDPSection");
    }

    public DetailPanelTitleComponent[] getTitleComponents() {
        ChangeEventDetailPanelTitleComponent component = new AdminClientChangeEventDetailPanelTitleComponent(this.context);
        component.getTreeDataNode().setShowChangeEventProtocolEnabled();
        return new DetailPanelTitleComponent[] {component};
    }

    private void updateActionVisibility(LicensingState state, License license) {
        boolean isActivationServer = license.getLicenseModules().contains(LicenseModule.ACTIVATION_SERVER);

        infoPanel.updateLicense(license, state);

        // Any state other than ACTIVATED counts as not activated, and then only activation is
        // offered. Once activated, update, switch and deactivate are offered instead.
        boolean isNotActivated = state != LicensingState.ACTIVATED;
        this.activateInstallationLink.setVisible(isNotActivated && !isActivationServer);

        boolean isActivated = state == LicensingState.ACTIVATED;
        this.updateLicenseLink.setVisible(isActivated && !isActivationServer);
        this.deactivateInstallationLink.setVisible(isActivated && !isActivationServer);
        this.switchLicenseLink.setVisible(isActivated && !isActivationServer);
    }

    private static SarahAccessBridge getAccessBridge() {
        // Fetches the bridge singleton inside AccessController.doPrivileged, so the lookup runs
        // with this class's own permissions rather than those of its callers.
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }
}
