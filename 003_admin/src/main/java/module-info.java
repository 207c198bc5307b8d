/**
 * Declares the open module sarah_admin, which exports its admin packages, lists the platform,
 * third-party, LN and SARAH modules it needs, and registers AdminTaskManagementService as a
 * TaskManagementService provider. Because the module is open, all of its packages are available
 * for deep reflection at run time.
 */
open module sarah_admin {
    exports com.calnolio.sarah.admin.taskmanagement;
    exports com.calnolio.sarah.admin.taskmanagement.dpsections;
    exports com.calnolio.sarah.admin.systemsettings;
    exports com.calnolio.sarah.admin.taskmanagement.dpsections.configpanel;
    // Exports the package that holds the dialog and mail settings classes, making their public
    // types visible to other modules.
    exports com.calnolio.sarah.admin;
    exports com.calnolio.sarah.admin.authentication;
    exports com.calnolio.sarah.admin.eric;
    exports com.calnolio.sarah.admin.database;

    // Java modules
    requires java.datatransfer;
    // Provides AWT and Swing, which the dialogs and panels in this module build on.
    requires java.desktop;
    // Grants access to internal JDK classes such as those in sun.misc.
    requires jdk.unsupported;

    // Third-party modules
    requires inet.ipaddr;
    requires dom;
    requires annotations;
    requires com.fasterxml.jackson.databind;

    // LN modules
    requires ln.base_concurrency;
    requires ln.base_connection;
    requires ln.base_data;
    requires ln.base_io_old;
    requires ln.base_log;
    requires ln.base_util;
    requires ln.imdb;
    requires ln.mail;
    requires ln.xml;
    requires _vm;

    requires ln.application;
    requires com.calnolio.base;
    requires com.calnolio.program;
    requires com.calnolio.lnswmgr_update;
    requires ln.base_binding;
    requires lib.platform;
    requires ln.ui_data;
    requires ln.ui_svg;
    requires com.calnolio.file;
    requires com.calnolio.ui_scaling;
    requires ln.ui_x;

    requires SingleInstance;
    requires healthcheck;

    // SARAH modules
    requires sarah_client;
    // The shared SARAH module supplies the servlet interfaces and ServerAccessException used by
    // the admin screens.
    requires sarah_shared;
    requires changeevent_server;
    requires identifiable_shared;
    requires user_shared;
    requires com.calnolio.http;
    requires com.calnolio.log;

    // SERVICES
    provides com.calnolio.common.dom.taskmanagement.spi.TaskManagementService with
            com.calnolio.sarah.admin.taskmanagement.AdminTaskManagementService;
}
