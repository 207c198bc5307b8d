/*
 * Builds the permissions tab of a user's detail panel, binding check boxes for workspace and
 * server permissions to keys in the section's DPSectionModel. The single configuration check box
 * stands for a license-filtered group of configuration permissions: ticking it writes the same
 * value to every key in the group, and a hyperlink beside it shows how many are set and opens a
 * dialog for choosing them one by one. initDPSection must run before activate, updateSummary or
 * the dialog, because they all read sectionModel and configurationPermissions. While the tab is
 * active, a listener on the model's "permissionStore" property keeps the summary text and the
 * configuration box in step with the model.
 */
package com.calnolio.sarah.admin.user;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.license.License;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.user.shared.misc.UserPermissions;

import java.beans.PropertyChangeListener;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import ln.base_data.i18n.UIText;
import ln.base_data.permission.Permission;
import ln.ui_x.XComponent;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;

import org.jetbrains.annotations.Nullable;

/**
 * Detail panel section tab for Server Permissions Editor
 */
public class AdminUserPermissionsDPSectionTab extends DPSectionTab {

    /**
     * Assigned in initDPSection and null until then, so every method that reads the model depends
     * on that call having happened first.
     */
    private DPSectionModel                      sectionModel;

    private final InnerFormPanel                permissionsPanel           = new InnerFormPanel();
    private final InnerFormPanel                serverPermissionsPanel     = new InnerFormPanel();
    private final MultiLineLabel                workspaceDescription       = new MultiLineLabel(
            UIText.DE("Der Benutzer hat Lese- und Schreibrechte für folgende Arbeitsbereiche:"));
    private final MultiLineLabel                serverDescription          = new MultiLineLabel(
            UIText.DE("Der Benutzer ist berechtigt, folgende Aktionen im Menü 'Administration' auszuführen:"));

    private final PanelCheckBox                 databasesCheckBox          = new PanelCheckBox(
            UIText.DE("Datenbanken"));
    /**
     * Unlike the PanelCheckBox fields, this box is not bound to a model key; updateSummary derives
     * its state, and its action listener writes to every key in configurationPermissions.
     */
    private final LNCheckBox                    configurationCheckBox      = new LNCheckBox(
            UIText.DE("Konfiguration"));
    private final PanelCheckBox                 usersCheckBox              = new PanelCheckBox(
            UIText.DE("Benutzer"));
    private final PanelCheckBox                 logsCheckBox               = new PanelCheckBox(
            UIText.DE("Protokolldatei"));

    private final PanelCheckBox                 serverActionsCheckBox      = new PanelCheckBox(
            UIText.DE("Server sperren, Server herunterfahren, Server neu starten und Software-Update"));

    private final LNHyperlink                   summaryLink                = new LNHyperlink();

    /**
     * Configuration permissions the license allows, in the order of
     * WorkspaceConfigurationPermissions; filled once in initDPSection and compared by the dialog's
     * assert against the dialog's own item order.
     */
    private final List<Permission>              configurationPermissions   = new ArrayList<>();

    /**
     * Kept in a field so that deactivate removes the same instance that activate registered.
     */
    private final PropertyChangeListener        permissionListener         = e -> updateSummary();

    AdminUserPermissionsDPSectionTab() {
        super(UIText.DE("Berechtigungen"));
    }


    @Override
    protected void initDPSection(DPSection dpSection) {
        sectionModel = dpSection.getDPSectionModel();
        License license = getAccessBridge().getLicense();
        // workspace properties
        UserPermissions.ServerPermissions.WorkspaceConfigurationPermissions.stream()
                .filter(p -> isPermissionLicensed(license, p))
                .forEach(configurationPermissions::add);
        // Each PanelCheckBox reads and writes the model entry stored under its permission's value
        // string.
        databasesCheckBox.setModelAndKey(sectionModel, UserPermissions.ServerPermissions.WorkspaceDatabasesPermission.getValue());
        usersCheckBox.setModelAndKey(sectionModel, UserPermissions.ServerPermissions.WorkspaceUsersPermission.getValue());
        logsCheckBox.setModelAndKey(sectionModel, UserPermissions.ServerPermissions.WorkspaceLogsPermission.getValue());
        // server properties
        serverActionsCheckBox.setModelAndKey(sectionModel, UserPermissions.ServerPermissions.ServerActionsPermission.getValue());
        // add listeners
        configurationCheckBox.addActionListener(e -> {
            // Example: with four licensed configuration permissions, ticking the box sets all four
            // keys to true and the summary then reads all assigned; unticking sets all four to
            // false.
            boolean select = configurationCheckBox.isSelected();
            configurationPermissions.forEach(p -> sectionModel.set(p.getValue(), select));
            updateSummary();
        });
        summaryLink.addActionListener(e -> showPermissionDialog());
    }

    @Override
    protected void activate() {
        // Changes made while the tab was inactive were not heard, so the summary is recomputed
        // right after the listener is registered.
        sectionModel.getPropertyChangeFacade().addPropertyChangeListener("permissionStore", permissionListener);
        updateSummary();
    }

    @Override
    protected void deactivate() {
        sectionModel.getPropertyChangeFacade().removePropertyChangeListener("permissionStore", permissionListener);
    }

    @Override
    protected void initUI() {
        // Layout
        final FormLayout mainLayout = getContentPanelLayout();
        final FormLayout workspacePermissionsFormLayout = FormLayout.createEmbeddedDefault(permissionsPanel);
        final FormLayout serverPermissionsFormLayout = FormLayout.createEmbeddedDefault(serverPermissionsPanel);

        workspaceDescription.setFakePreferredSize(true, false);
        serverDescription.setFakePreferredSize(true, false);

        mainLayout.add(0, 0, workspaceDescription, FormLayout.HORIZONTAL_FILL);

        workspacePermissionsFormLayout.add(0, 0, databasesCheckBox);
        // The configuration box and the summary link share row 1 inside an embedded inner panel.
        workspacePermissionsFormLayout.add(0, 1, InnerFormPanel.createWithHorizontalEmbeddedDefault(configurationCheckBox, summaryLink));
        workspacePermissionsFormLayout.add(0, 2, usersCheckBox);
        workspacePermissionsFormLayout.add(0, 3, logsCheckBox);

        mainLayout.add(0, 1, permissionsPanel, FormLayout.HORIZONTAL_FILL);

        mainLayout.add(0, 2, serverDescription, FormAlignment.HORIZONTAL_FILL);

        serverPermissionsFormLayout.add(0, 0, serverActionsCheckBox);

        mainLayout.add(0, 3, serverPermissionsPanel, FormLayout.HORIZONTAL_FILL);

        // Column 0 takes any extra width and may be crunched when space is short.
        mainLayout.addColumnToFillIfSpaceAvailable(0);
        mainLayout.setColumnToCrunchIfNecessary(0, 20);
    }


    @Override
    public void setUsable(boolean value) {
        super.setUsable(value);
        // Re-enabled after the superclass call so the summary link stays clickable when the tab is
        // not usable; the dialog then opens with its panel not usable and no cancel button.
        summaryLink.setUsable(true);
    }

    /**
     * Returns false for the four license-bound permissions whose license feature is off, and true
     * for every other permission. The dialog constructor uses the same four license checks to
     * decide which optional items it adds, which keeps both lists equal.
     */
    private static boolean isPermissionLicensed(License license, Permission permission) {
        if (permission.equals(UserPermissions.ServerPermissions.EricPermission)) {
            return license.isEricServiceEnabled();
        }
        if (permission.equals(UserPermissions.ServerPermissions.ExportUpdatePermission)) {
            return license.isAdam();
        }
        if (permission.equals(UserPermissions.ServerPermissions.LicenseServerPermission)) {
            return license.isLicenseServer();
        }
        if (permission.equals(UserPermissions.ServerPermissions.WebServerPermission)) {
            return license.isWebClientEnabled();
        }
        return true;
    }

    private static SarahAccessBridge getAccessBridge() {
        // Fetches the instance inside AccessController.doPrivileged, so the lookup runs with this
        // class's own permissions rather than those of the code that called it.
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }

    private boolean isPermissionSet(Permission permission) {
        String propertyName = permission.getValue();
        // The cast expects a Boolean under every configuration key; unboxing a null value would
        // throw NullPointerException.
        return (Boolean) sectionModel.getValue(propertyName);
    }

    // updates summary of the permission set if data changes
    private void updateSummary() {
        // Branch order matters. With eight permissions and three set, the link reads three
        // assigned; with all eight set, it reads all assigned. With a group of one permission that
        // is set, the count == 1 branch wins over the all branch.
        long count = configurationPermissions.stream()
                .filter(this::isPermissionSet)
                .count();
        if (count == 0) {
            summaryLink.setText(UIText.DE("Keine Berechtigung zugewiesen"));
        } else if (count == 1) {
            summaryLink.setText(UIText.DE("Eine Berechtigung zugewiesen"));
        } else if (count == configurationPermissions.size()) {
            summaryLink.setText(UIText.DE("Alle Berechtigungen zugewiesen"));
        } else {
            summaryLink.setText(UIText.textDE("%1 Berechtigungen zugewiesen")
                    .param("%1", count)
                    .build());
        }

        // The configuration box shows as ticked when at least one permission in the group is set,
        // even if not all of them are.
        configurationCheckBox.setSelected(count > 0);
    }

    private void showPermissionDialog() {
        // Null means the dialog was cancelled, and the model is then left untouched.
        Set<Permission> state = PermissionSelectionDialog.showDialog(sectionModel, configurationPermissions, isUsable());
        if (state != null) {
            // Set state in SectionModel
            configurationPermissions.forEach(p -> {
                String propertyName = p.getValue();
                boolean value = state.contains(p);
                sectionModel.set(propertyName, value);
            });

            updateSummary();
        }
    }

    /**
     * Pairs one dialog check box with the permission it edits; the box label comes from
     * PERMISSION_TO_UI_NAME_MAP.
     */
    private static final class PermissionCheckItem {

        private final LNCheckBox checkBox;
        private final Permission permission;

        private PermissionCheckItem(LNCheckBox checkBox, Permission permission) {
            this.checkBox = checkBox;
            this.permission = permission;
        }

        private static PermissionCheckItem create(final Permission permission) {
            return new PermissionCheckItem(new LNCheckBox(UserPermissions.ServerPermissions.PERMISSION_TO_UI_NAME_MAP.get(permission)), permission);
        }

        private void addToPanel(FormPanel panel, DPSectionModel sectionModel, final int rowIndex) {
            panel.add(0, rowIndex, checkBox, FormAlignment.HORIZONTAL_FILL);
            String propertyKey = permission.getValue();
            // Seeds the box from the model's current value, so the dialog opens showing the stored
            // state; changes reach the model only when showPermissionDialog writes back the
            // returned set.
            checkBox.setSelected((Boolean) sectionModel.getValue(propertyKey));
        }

    }

    /**
     * Chooser for the configuration group, built anew on each showDialog call so its check boxes
     * always start from the current model values.
     */
    private static final class PermissionSelectionDialog {

        private final List<PermissionCheckItem> items                      = new ArrayList<>();
        private final LNHyperlink               selectAllLink              = new LNHyperlink(UIText.DE("Alle"));
        private final LNHyperlink               selectNoneLink             = new LNHyperlink(UIText.DE("Keine"));

        private PermissionSelectionDialog(final List<Permission> permissions) {
            License license = getAccessBridge().getLicense();
            // order must match the given permissions list
            items.add(PermissionCheckItem.create(UserPermissions.ServerPermissions.LicensingPermission));
            items.add(PermissionCheckItem.create(UserPermissions.ServerPermissions.JobConfigPermission));
            items.add(PermissionCheckItem.create(UserPermissions.ServerPermissions.EmailConfigPermission));
            items.add(PermissionCheckItem.create(UserPermissions.ServerPermissions.ChangePortPermission));
            items.add(PermissionCheckItem.create(UserPermissions.ServerPermissions.SslCertificatePermission));
            items.add(PermissionCheckItem.create(UserPermissions.ServerPermissions.ProxySettingsPermission));
            items.add(PermissionCheckItem.create(UserPermissions.ServerPermissions.LnlpPermission));
            items.add(PermissionCheckItem.create(UserPermissions.ServerPermissions.AuthenticationPermission));
            items.add(PermissionCheckItem.create(UserPermissions.ServerPermissions.DatabaseDirectoryPermission));
            items.add(PermissionCheckItem.create(UserPermissions.ServerPermissions.SystemSettingsPermission));
            items.add(PermissionCheckItem.create(UserPermissions.ServerPermissions.FileServerPermission));
            // handle licensed permissions
            if (license.isWebClientEnabled()) {
                items.add(PermissionCheckItem.create(UserPermissions.ServerPermissions.WebServerPermission));
            }
            items.add(PermissionCheckItem.create(UserPermissions.ServerPermissions.UpdateServerPermission));
            if (license.isLicenseServer()) {
                items.add(PermissionCheckItem.create(UserPermissions.ServerPermissions.LicenseServerPermission));
            }
            if (license.isEricServiceEnabled()) {
                items.add(PermissionCheckItem.create(UserPermissions.ServerPermissions.EricPermission));
            }
            if (license.isAdam()) {
                items.add(PermissionCheckItem.create(UserPermissions.ServerPermissions.ExportUpdatePermission));
            }
            items.add(PermissionCheckItem.create(UserPermissions.ServerPermissions.LibrariesPermission));

            // Runs only when assertions are enabled with -ea; it checks that the hard-coded item
            // order equals the list the tab built from WorkspaceConfigurationPermissions.
            assert items.stream()
                    .map(i -> i.permission)
                    .collect(Collectors.toList())
                    .equals(permissions);

            // The Alle and Keine links only change the check boxes; nothing reaches the model
            // until the dialog is confirmed and the caller writes back the result.
            selectAllLink.addActionListener(e -> items.forEach(item -> item.checkBox.setSelected(true)));
            selectNoneLink.addActionListener(e -> items.forEach(item -> item.checkBox.setSelected(false)));
        }

        @Nullable
        private static Set<Permission> showDialog(DPSectionModel sectionModel, List<Permission> permissions, boolean usable) {
            PermissionSelectionDialog selection = new PermissionSelectionDialog(permissions);
            // The model's context serves both as the dialog's context and as its owner.
            OKCancelDialogBuilder selectionDialogBuilder = DialogBuilder.forOKCancel(sectionModel.getContext())
                    .owner(sectionModel.getContext())
                    .content(selection.buildPanel(sectionModel, usable))
                    .title(UIText.DE("Konfiguration"));
            // When the tab is not usable, the cancel button is hidden, so the dialog can only be
            // closed with OK.
            if (!usable) {
                selectionDialogBuilder.cancelButtonHidden();
            }
            XOKCancelDialog selectionDialog = selectionDialogBuilder.create();
            selectionDialog.show();
            // isCanceled is read after show returns; a cancelled dialog yields null, and OK yields
            // the set of ticked permissions.
            return selectionDialog.isCanceled() ? null : selection.getSelectedPermissions();
        }

        private Set<Permission> getSelectedPermissions() {
            // Collected into a set, so the order is dropped; the caller only tests membership.
            return items.stream()
                    .filter(i -> i.checkBox.isSelected())
                    .map(i -> i.permission)
                    .collect(Collectors.toSet());
        }

        private FormPanel buildPanel(DPSectionModel sectionModel, boolean usable) {
            FormPanel panel = new FormPanel(true);
            // Row 0 holds the Alle and Keine links only when the panel is usable; items always
            // start at row 1, so row 0 stays empty otherwise.
            if (usable) {
                panel.add(0, 0, InnerFormPanel.createWithHorizontalEmbeddedDefault(selectAllLink, selectNoneLink));
            }
            for (int i = 0; i < items.size(); ++i) {
                items.get(i).addToPanel(panel, sectionModel, i + 1);
            }
            panel.addColToFillIfSpaceAvailable(0);
            panel.setUsable(usable);
            return panel;
        }
    }
}
