/*
 * Shows a read-only table of change events for a tree node, loaded from ChangeEventPanelServlet.
 * The constructor only builds the components. setContext stores the UI context and then runs
 * initContent, which adds the empty-label row and the table row and loads the report behind a
 * please-wait dialog, so no data appears until setContext is called. If loading fails or returns
 * nothing, the table is hidden and the "no changes" label is shown instead. Clicking a hyperlink
 * in the table navigates the context to the linked OID and commits the enclosing dialog, if there
 * is one.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.report.SimpleTableReportCellHandler;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServerAccessCall;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.ChangeEventPanelServlet;
import com.calnolio.sarah.shared.misc.LinkTreeDataNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.security.AccessController;
import java.security.PrivilegedAction;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.ui_x.dialog.XDialogDelegate;

import org.jetbrains.annotations.Nullable;

/**
 * Panel that displays a simple table with the history of changes.
 *
 */
public class ChangeEventEditor extends InnerFormPanel implements Usable {
    private final TreeDataNode node;
    /**
     * Passed to the servlet together with the protocol OID; the one-argument constructor sets it
     * to false.
     */
    private final boolean allChanges;
    private final InnerFormPanel contentPanel = new InnerFormPanel();
    private final VerticalFormFlowLayout layout = VerticalFormFlowLayout.createEmbeddedDefault(contentPanel);
    private final LNLabel emptyLabel = new LNLabel(UIText.DE("Keine Änderungen protokolliert."));
    private final SimpleTableReportViewer reportViewer = new SimpleTableReportViewer();
    private UIContext context;

    protected ChangeEventEditor(TreeDataNode node) {
        this(node, false);
    }

    public ChangeEventEditor(TreeDataNode node, boolean allChanges) {
        // A LinkTreeDataNode is replaced by its owner, so the history and the protocol OID come
        // from the owner.
        this.node = node instanceof LinkTreeDataNode ? ((LinkTreeDataNode) node).getOwner() : node;
        this.allChanges = allChanges;

        initComponents();
    }

    public void setContext(UIContext context) {
        this.context = context;

        // Runs after the context is stored, because loading the report and the please-wait and
        // error dialogs all use it.
        initContent();
    }

    @Override
    public boolean isUsable() {
        // Always reports unusable and ignores setUsable, so containers cannot make the table
        // editable.
        return false;
    }

    @Override
    public void setUsable(boolean usable) {
        // do nothing, editor cannot be made editable
    }

    /**
     * Called when the panel is no longer shown to the user.
     *
     * @see #activate
     */
    public void deactivate() {
    }

    /**
     * Called when the panel is shown to the user.
     *
     * @see #deactivate
     */
    public void activate() {
    }

    public TreeDataNode getTreeDataNode() {
        return node;
    }

    protected ServerAccessCall<SimpleTableReport> createServerCall() {
        // A new call is built on each load and reads the node's protocol OID when executed;
        // subclasses override this to load a different report.
        return () -> ServletAccess.get(ChangeEventPanelServlet.class).readChangeEventReport(node.getChangeEventProtocolOID(), allChanges);
    }

    protected SimpleTableReportViewer getTableReportViewer() {
        return reportViewer;
    }

    protected void initContent() {
        // Both rows are always added; loadReport then decides which one is visible.
        layout.addRow(emptyLabel, VerticalFormFlowLayout.WEST);
        layout.addRow(reportViewer, VerticalFormFlowLayout.BOTH_FILL);

        loadReport();
    }

    protected VerticalFormFlowLayout getVerticalPanelLayout() {
        return layout;
    }

    protected void setSimpleTableReportCellHandler(SimpleTableReportCellHandler cellHandler) {
        reportViewer.setCellEditorHandler(cellHandler);
    }

    private void loadReport() {
        SimpleTableReport tableReport;

        // With no node, no request is made and both rows keep their default visibility.
        if (node == null) {
            return;
        } else {
            tableReport = null;
            try {
                final ServerAccessCall<SimpleTableReport> call = createServerCall();
                tableReport = ServerAccessUIUtil.executeServerAccessLambdaDisplayingPleaseWaitDialog(context, UIText.DE("Das Änderungsprotokoll wird geladen..."), call);
            } catch (ServerAccessException e) {
                // On failure an error dialog is shown and tableReport stays null, so the empty
                // label is shown below.
                LNExceptionDialogCreator.newDialog(context)
                        .withTitle(UIText.DE("Ein Fehler ist beim Abrufen der Änderungsprotokolldaten aufgetreten."))
                        .withMessage(LNException.getMessageDataFrom(e))
                        .withThrowable(e)
                        .show();
            }
        }

        reportViewer.setVisible(tableReport != null);
        emptyLabel.setVisible(tableReport == null);
        if (tableReport != null) {
            reportViewer.setSimpleTable(tableReport);
            // Sorts by the first column, passing true as the direction flag.
            reportViewer.sort(0, true);
        }
    }

    private void initComponents() {
        emptyLabel.setHorizontalAlignment(LNLabel.CENTER);
        emptyLabel.setVerticalAlignment(LNLabel.CENTER);
        setLayout(new BorderLayout());
        add(contentPanel, BorderLayout.CENTER);
        reportViewer.setOpaque(false);

        // The link text is handled as an OID, and the dialog is closed only after navigation has
        // been started.
        reportViewer.setHyperlinkHandler(link -> {
            navigateToLink(link);
            closeDialog();
        });
    }

    private void navigateToLink(String oid) {
        // The navigation point is loaded through the access bridge with the stored context.
        final NavigationPoint navigationPoint = getAccessBridge().loadNavigationPoint(context, oid);
        context.navigateTo(navigationPoint);
    }

    private void closeDialog() {
        final XDialogDelegate dialogDelegate = findDialogDelegate();
        // Outside a dialog delegate nothing is closed.
        if (dialogDelegate != null) {
            dialogDelegate.getDelegateOwner().commit();
        }
    }

    @Nullable
    private XDialogDelegate findDialogDelegate() {
        Component component = this.getParent();
        // Walks up the parent chain until an XDialogDelegate or the top is reached, and returns
        // null when none is found.
        while (!(component instanceof XDialogDelegate) && component != null) {
            component = component.getParent();
        }
        return (XDialogDelegate) component;
    }

    private static SarahAccessBridge getAccessBridge() {
        // The singleton is fetched inside a privileged action, so the lookup runs with this code's
        // own permissions rather than those of its callers.
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }
}
