/*
 * Builds the admin client's server-configuration section: an explorer tree with one fixed root and
 * one child per configuration area, shown next to a detail panel. A child is added only when the
 * admin section class reports that area's permission node as activated. Four areas also need a
 * flag from the license, which is fetched once through the access bridge. The finished root is
 * wrapped in a tree view model that the explorer uses as both its control model and its view
 * model, and every path is expanded. A popup controller whose selection and action list stay empty
 * is attached to the view model.
 */
package com.calnolio.sarah.admin.sections;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.section.AdminSectionClass;
import com.calnolio.lisa.applicationframe.section.DefaultExplorerDetailSection;
import com.calnolio.lisa.applicationframe.section.ExplorerDetailSectionToolBar;
import com.calnolio.lisa.applicationframe.section.Section;
import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.lisa.applicationframe.section.SectionGenerator;
import com.calnolio.lisa.applicationframe.section.SectionGeneratorConfig;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.license.License;
import com.calnolio.lisa.locale.UILocaleNameSupport;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.AbstractUserInteractionController;
import com.calnolio.lisa.widgets.treetable.LNTreeTableContext;
import com.calnolio.lisa.widgets.treetable.LNTreeTableExpansionController;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;
import com.calnolio.sarah.admin.SarahAdminClientDetailPanelController;
import com.calnolio.sarah.admin.ServerConfigTreeViewModel;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.misc.HierarchyElementPopupController;
import com.calnolio.sarah.client.tree.ObjectIDNavigationController;
import com.calnolio.sarah.shared.SarahKeys;
import com.calnolio.user.shared.misc.UserPermissions;

import java.security.AccessController;
import java.security.PrivilegedAction;

import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.base_data.uri.URIPath;

import org.jetbrains.annotations.Nullable;

/**
 * Holds no fields, so each call to generate builds its own section, root node, view model and
 * controllers, and sections from separate calls share no tree state.
 */
public class ServerConfigSectionGenerator implements SectionGenerator {

    @Override
    public Section generate(SectionGeneratorConfig config, SectionClass sc) {
        // The section's display name comes from the section class, while the root node below
        // carries its own fixed German label.
        DefaultExplorerDetailSection section = new DefaultExplorerDetailSection(config, new UILocaleNameSupport(sc.getName()));
        // The root uses a fixed object ID and the label "Konfiguration"; it stays visible because
        // root visibility is switched on after the view model is set.
        TreeDataNode root = new TreeDataNode(SarahKeys.ObjectIDs.SERVER_CONFIG_ROOT_OID, UIName.DE("Konfiguration"), null, URIPath.NIL);
        {
            // The root gets its own root-folder symbol and row format, which differ from the
            // standard folder format that every child uses.
            root.setSymbol(Symbol.FOLDER_ROOT_16);
            root.setRowFormatID(Resources.FORMAT_FOLDER_ROOT);

            // add our activated sections as children to the root
            AdminSectionClass adminSC = (AdminSectionClass) sc;
            // Lizenzierung
            if (adminSC.isActivatedNode(UserPermissions.ServerPermissions.LicensingPermission)) {
                TreeDataNode node = new TreeDataNode(-16L, UIName.DE("Lizenzierung"), null, URIPath.NIL);
                // Every child stores a different integer under the same "defaultUserObject" key;
                // no two blocks in this method reuse a value.
                node.setUserObject("defaultUserObject", 8);
                node.setSymbol(Symbol.LICENSE_16);
                node.setRowFormatID(Resources.FORMAT_FOLDER_4_STANDARD);
                root.addChild(node);
            }
            // Job-Steuerung
            if (adminSC.isActivatedNode(UserPermissions.ServerPermissions.JobConfigPermission)) {
                TreeDataNode node = new TreeDataNode(SarahKeys.ObjectIDs.TASK_MANAGEMENT_CONFIG_OID, UIName.DE("Job-Steuerung"), null, URIPath.NIL);
                node.setUserObject("defaultUserObject", 13);
                node.setSymbol(Symbol.DAILYTASKS_16);
                node.setRowFormatID(Resources.FORMAT_FOLDER_4_STANDARD);
                root.addChild(node);
            }
            // E-Mails senden
            if (adminSC.isActivatedNode(UserPermissions.ServerPermissions.EmailConfigPermission)) {
                TreeDataNode node = new TreeDataNode(SarahKeys.ObjectIDs.E_MAIL_ACCOUNT_CONFIG_OID, UIName.DE("E-Mails senden"), null, URIPath.NIL);
                node.setUserObject("defaultUserObject", 20);
                node.setSymbol(Symbol.MAIL_16);
                node.setRowFormatID(Resources.FORMAT_FOLDER_4_STANDARD);
                root.addChild(node);
            }
            // Ports
            if (adminSC.isActivatedNode(UserPermissions.ServerPermissions.SslCertificatePermission)
                    || adminSC.isActivatedNode(UserPermissions.ServerPermissions.ChangePortPermission)) {
                TreeDataNode node = new TreeDataNode(SarahKeys.ObjectIDs.PORTS_CONFIG_OID, UIName.DE("Ports"), null, URIPath.NIL);
                node.setUserObject("defaultUserObject", 18);
                node.setSymbol(Symbol.PORTS_16);
                node.setRowFormatID(Resources.FORMAT_FOLDER_4_STANDARD);
                root.addChild(node);
            }
            // Proxy-Einstellungen
            if (adminSC.isActivatedNode(UserPermissions.ServerPermissions.ProxySettingsPermission)) {
                TreeDataNode node = new TreeDataNode(SarahKeys.ObjectIDs.PROXY_SERVER_CONFIG_OID, UIName.DE("Proxy-Einstellungen"), null, URIPath.NIL);
                node.setUserObject("defaultUserObject", 14);
                node.setSymbol(Symbol.PROXY_SERVER_16);
                node.setRowFormatID(Resources.FORMAT_FOLDER_4_STANDARD);
                root.addChild(node);
            }
            // CalnoLio-Launch-Protokoll
            if (adminSC.isActivatedNode(UserPermissions.ServerPermissions.LnlpPermission)) {
                TreeDataNode node = new TreeDataNode(SarahKeys.ObjectIDs.LNLP_APPLICATIONS_CONFIG_OID, UIName.DE("CalnoLio-Launch-Protokoll"), null, URIPath.NIL);
                node.setUserObject("defaultUserObject", 19);
                node.setSymbol(Symbol.LOGO_CALNOLIO_16);
                node.setRowFormatID(Resources.FORMAT_FOLDER_4_STANDARD);
                root.addChild(node);
            }
            // Authentifizierung
            if (adminSC.isActivatedNode(UserPermissions.ServerPermissions.AuthenticationPermission)) {
                TreeDataNode node = new TreeDataNode(SarahKeys.ObjectIDs.AUTHENTICATION_CONFIG_OID, UIName.DE("Authentifizierung"), null, URIPath.NIL);
                node.setUserObject("defaultUserObject", 21);
                node.setSymbol(Symbol.LOCKED_16);
                node.setRowFormatID(Resources.FORMAT_FOLDER_4_STANDARD);
                root.addChild(node);
            }
            // Datenbankverzeichnis
            if (adminSC.isActivatedNode(UserPermissions.ServerPermissions.DatabaseDirectoryPermission)) {
                TreeDataNode node = new TreeDataNode(SarahKeys.ObjectIDs.IMDB_DIRECTORY_OID, UIName.DE("Datenbankverzeichnis"), null, URIPath.NIL);
                node.setUserObject("defaultUserObject", 37);
                node.setSymbol(Symbol.DIRECTORY);
                node.setRowFormatID(Resources.FORMAT_FOLDER_4_STANDARD);
                root.addChild(node);
            }
            // Systemeinstellungen
            if (adminSC.isActivatedNode(UserPermissions.ServerPermissions.SystemSettingsPermission)) {
                TreeDataNode node = new TreeDataNode(SarahKeys.ObjectIDs.SYSTEM_SETTINGS_OID, UIName.DE("Systemeinstellungen"), null, URIPath.NIL);
                node.setUserObject("defaultUserObject", 31);
                node.setSymbol(Symbol.MEMORY_16);
                node.setRowFormatID(Resources.FORMAT_FOLDER_4_STANDARD);
                root.addChild(node);
            }
            // Dateiserver
            if (adminSC.isActivatedNode(UserPermissions.ServerPermissions.FileServerPermission)) {
                TreeDataNode node = new TreeDataNode(SarahKeys.ObjectIDs.FILE_SERVER_CONFIG_OID, UIName.DE("Dateiserver"), null, URIPath.NIL);
                node.setUserObject("defaultUserObject", 17);
                node.setSymbol(Symbol.FOLDER_EXPANSION_CONTROL_16);
                node.setRowFormatID(Resources.FORMAT_FOLDER_4_STANDARD);
                root.addChild(node);
            }
            // CalnoLio.Web Server
            License license = getAccessBridge().getLicense();
            // Both the license flag and the permission must hold. If the license disables the web
            // client, the node is left out even when web-server permission is activated, and
            // because && evaluates left to right the permission lookup is then skipped.
            if (license.isWebClientEnabled() && adminSC.isActivatedNode(UserPermissions.ServerPermissions.WebServerPermission)) {
                TreeDataNode node = new TreeDataNode(SarahKeys.ObjectIDs.WEB_SERVICES_CONFIG_OID, UIName.DE("CalnoLio.Web Server"), null, URIPath.NIL);
                node.setUserObject("defaultUserObject", 38);
                node.setSymbol(Symbol.GLOBAL);
                node.setRowFormatID(Resources.FORMAT_FOLDER_4_STANDARD);
                root.addChild(node);
            }
            // Update-Server Konfiguration
            if (adminSC.isActivatedNode(UserPermissions.ServerPermissions.UpdateServerPermission)) {
                TreeDataNode node = new TreeDataNode(SarahKeys.ObjectIDs.UPDATE_SERVER_CONFIG_OID, UIName.DE("Update-Server Konfiguration"), null, URIPath.NIL);
                node.setUserObject("defaultUserObject", 26);
                node.setSymbol(Symbol.BII_SERVER_LOCK);
                node.setRowFormatID(Resources.FORMAT_FOLDER_4_STANDARD);
                root.addChild(node);
            }
            // Lizenzserver Konfiguration
            if (license.isLicenseServer() && adminSC.isActivatedNode(UserPermissions.ServerPermissions.LicenseServerPermission)) {
                TreeDataNode node = new TreeDataNode(-22L, UIName.DE("Lizenzserver Konfiguration"), null, URIPath.NIL);
                node.setUserObject("defaultUserObject", 34);
                node.setSymbol(Symbol.BII_SERVER_LOCK);
                node.setRowFormatID(Resources.FORMAT_FOLDER_4_STANDARD);
                root.addChild(node);
            }
            // ERiC-Service
            if (license.isEricServiceEnabled() && adminSC.isActivatedNode(UserPermissions.ServerPermissions.EricPermission)) {
                TreeDataNode node = new TreeDataNode(SarahKeys.ObjectIDs.ERIC_SERVICE_OID, UIName.DE("ERiC-Service"), null, URIPath.NIL);
                node.setUserObject("defaultUserObject", 29);
                node.setSymbol(Symbol.COMPONENT_BLUE_REPLACE_16);
                node.setRowFormatID(Resources.FORMAT_FOLDER_4_STANDARD);
                root.addChild(node);
            }
            // Export nach Update
            if (license.isAdam() && adminSC.isActivatedNode(UserPermissions.ServerPermissions.ExportUpdatePermission)) {
                TreeDataNode node = new TreeDataNode(SarahKeys.ObjectIDs.POST_UPDATE_CONFIG_OID, UIName.DE("Export nach Update"), null, URIPath.NIL);
                node.setUserObject("defaultUserObject", 30);
                node.setSymbol(Symbol.SAVE_16);
                node.setRowFormatID(Resources.FORMAT_FOLDER_4_STANDARD);
                root.addChild(node);
            }
            // This area is gated by the libraries permission alone, with no license check.
            if (adminSC.isActivatedNode(UserPermissions.ServerPermissions.LibrariesPermission)) {
                // Zusätzliche Programmbibliotheken
                TreeDataNode node = new TreeDataNode(SarahKeys.ObjectIDs.CUSTOMER_PROGRAM_CONFIG_OID, UIName.DE("Zusätzliche Programmbibliotheken"), null, URIPath.NIL);
                node.setUserObject("defaultUserObject", 33);
                node.setSymbol(Symbol.CONFIG_16);
                node.setRowFormatID(Resources.FORMAT_FOLDER_4_STANDARD);
                root.addChild(node);
            }

        }
        // The view model is created only after all children have been appended, from the finished
        // root and the section's explorer context.
        ServerConfigTreeViewModel viewModel = new ServerConfigTreeViewModel(root, section.getExplorerContext());
        section.getExplorer().setFormatModel(new NodeFormatModel());
        // The same view model instance is installed as both the control model and the view model,
        // so the explorer reads structure and handles control through one object.
        section.getExplorer().setControlModel(viewModel);
        section.getExplorer().setViewModel(viewModel);
        section.getExplorer().setRootVisible(true);
        // All paths are expanded, so every added area is shown under the visible root without the
        // user opening it.
        section.getExplorer().expandPathes(new LNTreeTableExpansionController.ExpandAll());

        section.getExplorer().setNavigationController(new ObjectIDNavigationController(section));
        // The interaction controller is attached to the view model rather than to the explorer,
        // and it uses the section's UI context.
        viewModel
                .setUserInteractionController(new com.calnolio.sarah.admin.sections.ServerConfigSectionGenerator.ServerConfigActionController(section.getUIContext(),
                        viewModel));
        section.setDetailPanelController(new SarahAdminClientDetailPanelController());

        section.getExplorer().setSelectionPolicy(1);
        // The divider is set to 250, the same value the log analyzer section below uses.
        section.setDividerLocation(250);
        section.setHelpID(HelpID.create("ServerConfigSection"));
        // The toolbar is built from the whole section after the explorer and detail panel
        // controller are in place.
        section.setToolBar(new ExplorerDetailSectionToolBar(section));
        // The key and symbol are copied from the section class, so the section carries the same
        // identity as the class that produced it.
        section.setKey(sc.getKey());
        section.setSymbol(sc.getSymbol());
        return section;
    }

    /**
     * Popup controller for the server configuration tree; offers no user actions.
     */
    private static class ServerConfigActionController extends HierarchyElementPopupController {

        public ServerConfigActionController(UIContext uiContext, AbstractLNTreeTableViewModel viewModel) {
            super(uiContext, viewModel);
        }

        /**
         * Returns null for every tree context, which the Nullable annotation permits, so no
         * user-action selection is ever produced.
         */
        @Override
        @Nullable
        protected AbstractUserInteractionController.Selection createUserActionSelection(LNTreeTableContext context) {
            return null;
        }

        /**
         * Leaves the passed list untouched, so no actions are added for any row or selection.
         */
        protected void fillUserActionList(UserActionList userActionList, LNTreeTableContext context,
                AbstractUserInteractionController.Selection selection) {

        }
    }

    /**
     * Runs the SarahAccessBridge.getInstance lookup inside AccessController.doPrivileged, so it
     * runs with this class's own permissions instead of being limited by less-privileged callers
     * on the stack.
     */
    private static SarahAccessBridge getAccessBridge() {
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }
}
