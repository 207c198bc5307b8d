/*
 * Decides which admin section nodes a user sees and builds them. Both builders check four
 * permissions in the same order and add, when held, the databases, configuration, users and log
 * nodes. The only difference is the first node: with a license that is not activated, a node for
 * managing activation replaces the databases node. All nodes take their ids from one shared
 * CreationContext, so they stay unique within one tree.
 */
package com.calnolio.sarah.servlet.communication.imdb.servlet;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.section.AdminSectionClass;
import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.lisa.license.activation.LicensingState;
import com.calnolio.lisa.util.Resources;
import com.calnolio.permission.SecurityManager;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.shared.workspace.WorkspaceElementTreeDataNode;
import com.calnolio.user.shared.misc.UserPermissions;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.uri.URIPath;

/**
 * Builds the admin section nodes of the server workspace tree.
 */
public class SectionClassUtil {

    /**
     * Creation context.
     */
    public static class CreationContext {

        /**
         * Counts down from zero and pre-decrements, so the first id handed out is -1 and every
         * later id is one lower, never zero.
         */
        int nextId() {
            return --counter;
        }

        private int counter = 0;
    }

    /**
     * Checks if license is activated.
     *
     * @return true if the license is activated.
     */
    public static boolean isLicenseActivated() {
        // Any state other than ACTIVATED, including one that is still pending, counts as not
        // activated.
        return LicenseController.getInstance().getLicensingState() == LicensingState.ACTIVATED;
    }

    /**
     * Gets activated admin node.
     *
     * @param context the Creation Context
     *
     * @return list of Activated Admin Nodes
     */
    public static List<TreeDataNode> getActivatedAdminNodes(CreationContext context) {
        // The list is built in a fixed order of databases, configuration, users and logs; each
        // node also takes the next id, so the ids follow that same order.
        List<TreeDataNode> activatedAdminNodes = new ArrayList<>();

        if (SecurityManager.current().hasPermission(UserPermissions.ServerPermissions.WorkspaceDatabasesPermission)) {
            activatedAdminNodes.add(createDatabasesNode(context));
        }

        // The configuration node appears when the user holds at least one of the configuration
        // permissions, not all of them.
        if (UserPermissions.ServerPermissions.WorkspaceConfigurationPermissions.stream()
                .anyMatch(permission -> SecurityManager.current().hasPermission(permission))) {

            activatedAdminNodes.add(createConfigurationNode(context));
        }

        if (SecurityManager.current().hasPermission(UserPermissions.ServerPermissions.WorkspaceUsersPermission)) {
            activatedAdminNodes.add(createUsersNode(context));
        }

        if (SecurityManager.current().hasPermission(UserPermissions.ServerPermissions.WorkspaceLogsPermission)) {
            activatedAdminNodes.add(createLogfileNode(context));
        }

        return activatedAdminNodes;
    }

    /**
     * Gets not activated admin nodes.
     *
     * @param context the Creation Context
     *
     * @return list of not activated admin nodes.
     */
    public static List<TreeDataNode> getNotActivatedAdminNodes(CreationContext context) {
        // Mirrors getActivatedAdminNodes, except that holding the databases permission yields the
        // activation node instead of the databases node.
        List<TreeDataNode> notActivatedAdminNodes = new ArrayList<>();

        if (SecurityManager.current().hasPermission(UserPermissions.ServerPermissions.WorkspaceDatabasesPermission)) {
            notActivatedAdminNodes.add(createNotActivatedDatabasesNode(context));
        }

        if (UserPermissions.ServerPermissions.WorkspaceConfigurationPermissions.stream()
                .anyMatch(permission -> SecurityManager.current().hasPermission(permission))) {

            notActivatedAdminNodes.add(createConfigurationNode(context));
        }

        if (SecurityManager.current().hasPermission(UserPermissions.ServerPermissions.WorkspaceUsersPermission)) {
            notActivatedAdminNodes.add(createUsersNode(context));
        }

        if (SecurityManager.current().hasPermission(UserPermissions.ServerPermissions.WorkspaceLogsPermission)) {
            notActivatedAdminNodes.add(createLogfileNode(context));
        }

        return notActivatedAdminNodes;
    }

    /**
     * The section is tied to its generator by a fully qualified class name string, so renaming
     * that generator class breaks the link without a compile error.
     */
    private static TreeDataNode createDatabasesNode(CreationContext context) {
        SectionClass databasesSection = new AdminSectionClass("imdb_node",
                UIName.DE("Datenbanken"),
                UIText.DE("In diesem Arbeitsbereich können Sie Datenbanken "
                        + "importieren, exportieren, ändern und löschen."),
                Symbol.DATABASE_16,
                "com.calnolio.sarah.admin.sections.IMDBSectionGenerator");
        return createSectionNode(databasesSection, context);
    }

    /**
     * Keeps the databases label and icon but uses its own key and generator, so the tree looks the
     * same while the section opens activation handling.
     */
    private static TreeDataNode createNotActivatedDatabasesNode(CreationContext context) {
        SectionClass databasesSection = new AdminSectionClass("servernotactivated_node",
                UIName.DE("Datenbanken"),
                UIText.DE("In diesem Arbeitsbereich können Sie den Aktivierungszustand "
                        + "des Nordwind-Analysedienstes verwalten."),
                Symbol.DATABASE_16,
                "com.calnolio.sarah.admin.sections.ServerNotActivatedSectionGenerator");
        return createSectionNode(databasesSection, context);
    }

    /**
     * Passes on only the configuration permissions the user actually holds, so the section can
     * limit what it shows. For example, a user holding one of three such permissions gets a set of
     * one.
     */
    private static TreeDataNode createConfigurationNode(CreationContext context) {
        SectionClass configurationSection = new AdminSectionClass("server_node",
                UIName.DE("Konfiguration"),
                UIText.DE("In diesem Arbeitsbereich können Sie die "
                        + "wesentlichen Server-Einstellungen wie z. B. die "
                        + "'Job-Steuerung' konfigurieren."),
                Symbol.CONFIG_16,
                "com.calnolio.sarah.admin.sections.ServerConfigSectionGenerator",
                UserPermissions.ServerPermissions.WorkspaceConfigurationPermissions.stream()
                        .filter(permission -> SecurityManager.current().hasPermission(permission))
                        .collect(Collectors.toSet()));
        return createSectionNode(configurationSection, context);
    }

    private static TreeDataNode createUsersNode(CreationContext context) {
        SectionClass usersSection = new AdminSectionClass("user_node",
                UIName.DE("Benutzer"),
                UIText.DE("In diesem Arbeitsbereich können Sie die "
                        + "Benutzer mit Zugang zur Nordwind-Verwaltungskonsole "
                        + "verwalten."),
                Symbol.USER_GROUP,
                "com.calnolio.sarah.admin.sections.ServerUserSectionGenerator");
        return createSectionNode(usersSection, context);
    }

    private static TreeDataNode createLogfileNode(CreationContext context) {
        SectionClass logfileSection = new AdminSectionClass("serverLogfile_node",
                UIName.DE("Protokolldatei"),
                UIText.DE("Hier können Sie die Protokolldatei des Servers einsehen."),
                Symbol.LOGENTRY_16,
                "com.calnolio.sarah.admin.sections.ServerLogAnalyzerSectionGenerator");
        return createSectionNode(logfileSection, context);
    }

    /**
     * Wraps a section in a workspace node with the next id, the section's name as label and its
     * runtime class name as a type string; the flag and URI path are fixed values.
     */
    private static TreeDataNode createSectionNode(SectionClass sc, CreationContext context) {
        WorkspaceElementTreeDataNode node = new WorkspaceElementTreeDataNode(context.nextId(), sc.getName(),
                false, sc.getClass().getName(), URIPath.NIL);
        node.setSectionClass(sc);
        // Every admin node gets the same black content row format.
        node.setRowFormatID(Resources.FORMAT_CONTENT_BLACK);
        return node;
    }
}
