/*
 * Deletes the selected tree nodes after confirmation and runs program delete tasks before the
 * server-side delete. doExecute puts each node with children or link nodes through its own dialog
 * and gathers the accepted nodes into pendingViews. executeDeleteTasks then runs delete tasks for
 * the killable ones, and deleteViewsWithPassword asks the bridge to delete what remains. Views the
 * server could not delete are listed in a dialog whose link repeats both steps for just those
 * views.
 */
package com.calnolio.sarah.client.tree;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.clipboard.ClipboardContent;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.MediaDocumentDialogCreator;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.doc.DefaultMediaDocumentSourceHyperlinkHandler;
import com.calnolio.sarah.client.misc.KillException;
import com.calnolio.sarah.client.sections.project.IDEProgramTaskGroup;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.container.ProgramNodeExecutionContainer;
import com.calnolio.sarah.shared.misc.DeleteUserActionResponseContainer;
import com.calnolio.sarah.shared.misc.NodeInfoContainer;

import java.awt.event.ActionEvent;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DeleteNodeUserAction extends ClientUserAction {

    @Nullable
    private final NodeInfoContainer.TreeInfo.TreeType treeType;
    private final List<IdentifiableView> views;
    /**
     * Views accepted for deletion: filled by doExecute, shrunk by delete-task callbacks and by a
     * retry, and sent to the server at the end.
     */
    private  ArrayList<IdentifiableView> pendingViews;
    private final boolean checkChildren;

    public DeleteNodeUserAction(UIContext uiContext, List views) {
        this(uiContext, views, false, null);
    }

    /**
     * Elements that are not IdentifiableView are dropped from the list.
     */
    DeleteNodeUserAction(UIContext uiContext, List views, boolean checkChildren, @Nullable NodeInfoContainer.TreeInfo.TreeType treeType) {
        super(uiContext, UIText.iif(views.size() == 1).thenDE("Löschen").otherwise("%1 Elemente löschen").param("%1", views.size()).build(), Symbol.DELETE_16);
        this.checkChildren = checkChildren;
        this.views = new ArrayList<>(views.size());
        for (Object view : views) {
            if (view instanceof IdentifiableView) {
                this.views.add((IdentifiableView)view);
            }
        }
        setAccelerator(LNKeyStroke.DELETE_SELECTION);
        pendingViews = new ArrayList<>();
        this.treeType = treeType;
    }

    @Override
    protected void doExecute(ActionEvent e) {
        if (views == null || views.isEmpty()) {
            return;
        }
        List<IdentifiableView> nodesWithDependents = collectNodesWithDependents();
        boolean confirmationRemembered = false;
        boolean rememberedConfirmationAnswer = false;
        // Views without dependents are queued directly. For a view with dependents, the dialog is
        // shown unless an earlier refusal applies. Because the view is removed from
        // nodesWithDependents first, the count passed to the dialog is the number of such views
        // still ahead.
        int i = 0;
        while (i < views.size()) {
            IdentifiableView view = views.get(i);
            if (nodesWithDependents.remove(view)) {
                if (!confirmationRemembered) {
                    NodeDeleteDialog.DeleteDialogResult dialogResult = NodeDeleteDialog.show(getUIContext(), (TreeDataNode) view, checkChildren, nodesWithDependents.size());
                    // Cancel ends the whole action with nothing deleted.
                    if (dialogResult.wasDialogCanceled()) {
                        return;
                    }
                    // A confirmation makes the final yes/no prompt unnecessary; if it also covers
                    // links, this view and every view after it are queued and the loop stops. A
                    // refusal that covers links suppresses later dialogs, so later views with
                    // dependents are skipped; a plain refusal skips only this view.
                    if (dialogResult.isConfirmed()) {
                        rememberedConfirmationAnswer = true;
                        if (dialogResult.getDeletesLinks()) {
                            // Remember the rest of the nodes to delete.
                            pendingViews.addAll(views.subList(i, views.size()));
                            break;
                        } else {
                            pendingViews.add(view);
                        }
                    } else {
                        if (dialogResult.getDeletesLinks()) {
                            confirmationRemembered = true;
                        }
                    }
                }
            } else {
                pendingViews.add(view);
            }
            i++;
        }
        // The generic confirmation is asked only when no dependent-node dialog was confirmed.
        if (!pendingViews.isEmpty() && (rememberedConfirmationAnswer || LNOptionPane.showYesNoDialog(getUIContext().getUiContainer(), UIText.DE("Bitte bestätigen"), buildConfirmMessage()))) {
            deleteAfterTasks();
        }
    }

    private Data buildConfirmMessage() {
        return UIText.iif(views.size() == 1).thenDE("Soll das Element '%1' wirklich gelöscht werden?")
                .otherwise("Sollen alle %2 Elemente wirklich gelöscht werden?")
                .param("%1", views.get(0).toData())
                .param("%2", views.size()).build();
    }

    /**
     * Collects the views that have children or link nodes; empty unless checkChildren is set.
     */
    private List<IdentifiableView> collectNodesWithDependents() {
        List<IdentifiableView> returnee = new ArrayList<IdentifiableView>();
        // The info list runs parallel to views, so index i pairs a view with its info, and views
        // with null info are left out. A link node's own children do not count as children here.
        List<NodeInfoContainer> infoContainers = checkChildren ? TreeSectionDetailPanelController.getNodeInfoContainers(views) : null;
        if (infoContainers != null) {
            for (int i = 0; i < views.size(); i++) {
                IdentifiableView identifiableView = views.get(i);
                NodeInfoContainer infoContainer = infoContainers.get(i);
                if (infoContainer != null) {
                    boolean hasChildren = (((TreeDataNode) identifiableView).getChildren().size() > 0)
                            && (!Util.equals(identifiableView.getDelegateClass(), "com.calnolio.sarah.database.model.tree.LinkNode"));
                    boolean hasLinks = !infoContainer.getLinkNodeSet().isEmpty();
                    if (hasChildren || hasLinks) {
                        returnee.add(identifiableView);
                    }
                }
            }
        }
        return returnee;
    }

    /**
     * Keeps the pending views whose readIsKillable throws no KillException, lets
     * IDEProgramTaskGroup gather taskable tree nodes from them with the same test, and wraps each
     * node with whether its initial and deleting task may run for this tree type. The callback
     * removes each reported node from pendingViews, which keeps it out of the server delete.
     * Returns the number of bundles.
     */
    private int executeDeleteTasks() {
        List<TreeDataNode> treeNodes = new ArrayList<TreeDataNode>();
        List<IdentifiableView> killableNodes = new ArrayList<>();
        //Are Nodes killable?
        for (IdentifiableView identifiableView : pendingViews) {
            try {
                SarahAccessBridge.getInstance().readIsKillable(identifiableView);
                killableNodes.add(identifiableView);
            } catch (KillException e) {
                continue;
            }
        }
        IDEProgramTaskGroup.collectTaskableNodes(killableNodes, treeNodes, node -> {
            try {
                SarahAccessBridge.getInstance().readIsKillable(node);
                //TreeNode is killable if getting isKillable return no exception
               return true;
            } catch (KillException e1) {
                //TreeNode isn't killable if getting isKillable returns an exception
               return false;
            }
        });
        List<ProgramNodeExecutionContainer> bundles = treeNodes.stream()
                .map(treeNode -> new ProgramNodeExecutionContainer(treeNode, IDEProgramTaskGroup.canExecuteInitialAndDeletingTask(treeNode, treeType)))
                .collect(Collectors.toList());
        IDEProgramTaskGroup.executeDeleteTask(getUIContext(), bundles, node -> pendingViews.remove(node));
        return bundles.size();
    }

    /**
     * With no tasks the delete runs at once; otherwise it is posted through
     * SwingUtilities.invokeLater, so it runs after events already queued on the event thread.
     */
    private void deleteAfterTasks() {
        if (executeDeleteTasks() == 0) {
            deleteViewsWithPassword();
        } else {
            SwingUtilities.invokeLater(this::deleteViewsWithPassword);
        }
    }

    private void deleteViewsWithPassword() {
        // A null response ends the action silently. If every view was deleted, the clipboard is
        // cleared; otherwise the server's media document is shown in a 1000 by 600 dialog.
        final DeleteUserActionResponseContainer responseContainer = getBridge().deleteAndGetNotDeletableViewsWithPwd(getUIContext(), pendingViews);
        if (responseContainer != null) {
            if (responseContainer.getNotDeletedViews().isEmpty()) {
                ClipboardContent.clearClipboard();
            } else {
                MediaDocumentDialogCreator.HyperLinkCallback hyperLinkCallback = new MediaDocumentDialogCreator.HyperLinkCallback() {
                    @NotNull
                    @Override
                    public Data getActionText() {
                        return UIText.iif(responseContainer.getNotDeletedViews().size() == 1)
                                .thenDE("Verbleibendes Element erneut löschen")
                                .otherwise("Verbleibende Elemente erneut löschen").build();
                    }

                    @Override
                    public void actionPerformed(ActionEvent actionEvent) {
                        // Both lists are narrowed to the views the server reported as not deleted
                        // before the task and delete steps run again.
                        views.retainAll(responseContainer.getNotDeletedViews());
                        pendingViews.retainAll(responseContainer.getNotDeletedViews());
                        deleteAfterTasks();
                    }
                };
                MediaDocumentDialogCreator.showDialog(
                        getUIContext().getXWindow(),
                        getUIContext(),
                        UIText.DE("Löschen"),
                        responseContainer.getMediaDocument(),
                        hyperLinkCallback,
                        new DefaultMediaDocumentSourceHyperlinkHandler(),
                        1000, 600, false);
            }
        }
    }

    private static SarahAccessBridge getBridge() {
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }
}
