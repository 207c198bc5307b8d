/*
 * Menu action that, when run, asks the workspace panel permission servlet for a report of the
 * users and groups with access to the menu node's workspace element. It shows that report in a
 * dialog with only an OK button. The action is permitted only when the license's isAdam() is true.
 * Report cells whose key and value both equal "checked" are shown as checkboxes, and hyperlinks in
 * the report navigate by object ID.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.lisa.panelwidgets.AbstractPanelModel;
import com.calnolio.lisa.report.AbstractSimpleTableReportCellHandler;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.report.SimpleTableReportCellHandler;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.SimpleTableReportPanel;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.menutree.MenuNode;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellRenderer;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.WorkspacePanelPermissionServlet;

import java.awt.event.ActionEvent;
import java.security.AccessController;
import java.security.PrivilegedAction;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_util.Util;
import ln.ui_x.dialog.OKCancelDialogBuilder;

/**
 * A user action which displays the permissions for a workspace element in a message dialog.
 */
public class ShowPermissionsUserAction extends ClientUserAction {

    /**
     * Marker value: a cell is drawn as a checkbox only when both its key and its value equal this
     * string.
     */
    private static final String CHECKED_VALUE = "checked";
    /**
     * Key under which the report panel reads the report from its panel model.
     */
    private static final String AUTHORIZED_USERS_KEY = "authorizedUsers";

    private final MenuNode menuNode;

    /**
     * Constructs a new ShowPermissionsUserAction.
     *
     * @param uiContext the UIContext
     * @param menuNode the matching MenuNode
     */
    public ShowPermissionsUserAction(UIContext uiContext, MenuNode menuNode) {
        super(uiContext, (Data) UIText.DE("Berechtigungen anzeigen"));
        this.menuNode = menuNode;
        // Permission is decided once at construction from the license, not on each execution.
        this.setAccessPermitted(getAccessBridge().getLicense().isAdam());
    }

    /**
     * Retrieves the permissions for the MenuNode from the server and displays them in a dialog.
     *
     * @param e the event that characterizes the action
     */
    @Override
    protected void doExecute(ActionEvent e) {
        // Nothing is cached, so the server is queried again on every execution.
        PermissionsDialog.showDialog(getUIContext(), menuNode);
    }

    private static SarahAccessBridge getAccessBridge() {
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }

    private static final class PermissionsDialog {

        private final LNPanel panel = new LNPanel();

        /**
         * Displays a dialog listing the permissions for the MenuNode.
         *
         * @param uiContext the UIContext
         * @param menuNode the MenuNode
         */
        public static void showDialog(UIContext uiContext, MenuNode menuNode) {

            PermissionsDialog dialog = new PermissionsDialog(uiContext, menuNode);
            // The cancel button is hidden, so OK is the only way to close the dialog through its
            // buttons.
            OKCancelDialogBuilder builder = ((OKCancelDialogBuilder) ((OKCancelDialogBuilder) ((OKCancelDialogBuilder) OKCancelDialogBuilder.forOKCancel(uiContext)
                    .owner(uiContext.getXWindow()))
                    .title((Data) UIText.DE("Berechtigungen")))
                    .content(dialog.panel))
                    .cancelButtonVisible(false);
            builder.create().show();
        }

        private PermissionsDialog(UIContext uiContext, MenuNode menuNode) {
            // cellHandler is declared further down but, as an instance field initializer, it is
            // already set before this constructor body runs.
            SimpleTableReportPanel reportPanel = new SimpleTableReportPanel(AUTHORIZED_USERS_KEY, cellHandler,
                    (Data) UIText.DE("Die folgenden Benutzer- und Benutzergruppen haben Zugriff auf diesen Arbeitsbereich:"));

            // If the server call fails, the error message is shown and the dialog then opens with
            // this empty report.
            SimpleTableReport report = SimpleTableReport.EMPTY;
            try {
                report = ServletAccess.get(WorkspacePanelPermissionServlet.class).
                        readWorkspaceAuthorizedUsers(menuNode.getSectionKey(), menuNode.getMenuItemOID());
            } catch (ServerAccessException e) {
                ServerAccessUIUtil.showErrorMessage(uiContext, e);
            }

            final SimpleTableReport finalFinalRep = report;
            // The model ignores the key and returns the same report for any key, and writes are
            // discarded, so the panel stays read-only.
            reportPanel.setModel(new AbstractPanelModel() {

                /**
                 * This method does nothing.
                 *
                 * @param key the property key
                 * @param value the property value
                 */
                @Override
                public void set(String key, Object value) {}

                /**
                 * This method returns a SimpleTableReport.
                 *
                 * @param key the property key
                 * @return the SimpleTableReport
                 */
                @Override
                public Object get(String key) {
                    return finalFinalRep;
                }
            });
            reportPanel.setHyperlinkHandler(new DefaultOIDNavigationHyperlinkHandler(uiContext));

            FormPanel formPanel = new FormPanel(true);
            formPanel.add(0, 0, reportPanel, FormAlignment.BOTH_FILL);
            formPanel.addColToFillIfSpaceAvailable(0);
            formPanel.addRowToFillIfSpaceAvailable(0);

            panel.add(formPanel);
        }

        private final SimpleTableReportCellHandler cellHandler = new AbstractSimpleTableReportCellHandler() {

            public void enhanceFormat(int row, int col, LNCellFormat format, Object value, Object key) {
                // A checkbox renderer is set only when key and value both equal CHECKED_VALUE;
                // every other cell gets a null renderer.
                format.setCellRenderer(!Util.equals(key, CHECKED_VALUE) ||
                        !Util.equals(value, CHECKED_VALUE) ? null : checkboxRenderer);
            }

            public LNTableCellType getCellType(Object value, Object key) {
                // The same both-checked test as the renderer, so boolean cell type and checkbox
                // rendering always go together.
                if (Util.equals(key, CHECKED_VALUE) && Util.equals(value, CHECKED_VALUE)) {
                    return LNTableCellType.BOOLEAN_CELL_TYPE;
                } else {
                    return null;
                }
            }

            // Created once per handler instance and shared by all checked cells.
            private final LNCellRenderer checkboxRenderer = new LNCheckBox().getCellRenderer();
        };
    }
}
