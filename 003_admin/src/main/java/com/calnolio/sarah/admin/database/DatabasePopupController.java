/*
 * Builds the right-click menu for the database explorer tree, choosing actions by the kind of node
 * under the cursor: the "no databases" placeholder, the root, a database model key, or a model
 * session. For database nodes it asks the server once for status flags about all selected model
 * keys, then enables each action only when its own state and the matching flags allow it.
 * MySelection wraps the tree-table selection together with the view model so that child counts and
 * node checks go through the view model. A nested action, offered only in a development
 * environment, reorganizes the model files of one database on the server behind a please-wait
 * dialog.
 */
package com.calnolio.sarah.admin.database;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.UserAction;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.development.DevelopmentServiceUtil;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableContext;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.misc.HierarchyElementPopupController;
import com.calnolio.sarah.client.tree.TreeDataNodeSelection;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.admin.ReorganizeModelFilesServlet;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.IMDBPanelPlainServlet;
import com.calnolio.sarah.shared.misc.ModelSessionKey;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_util.ArrayUtil;
import ln.base_util.Util;
import ln.imdb.string.ModelKey;

import org.jetbrains.annotations.Nullable;

public class DatabasePopupController extends HierarchyElementPopupController<DatabasePopupController.MySelection> {

public DatabasePopupController(AbstractLNTreeTableViewModel treeViewModel, UIContext context) {
    super(context, treeViewModel);
}

@Override
@Nullable
protected MySelection createUserActionSelection(LNTreeTableContext context) {
    // The view model is passed along so that MySelection counts and fetches children through it
    // rather than through the raw tree nodes.
    return new MySelection(context.getSelection(), getTreeViewModel());
}

@Override
protected void fillUserActionList(UserActionList actionList, LNTreeTableContext context, DatabasePopupController.MySelection selection) {
    // Only the node under the cursor picks the branch, and the checks run in this order, so the
    // placeholder is tested before the root; a node that matches no branch gets no actions from
    // here.
    TreeDataNode node = selection.getCurrentNode();

    if (selection.isNoDatabasesNode(node)) {
        // The placeholder node shown for an empty database list gets an empty menu.
        clearActions(actionList);
    } else if (selection.isRoot(node)) {
        addNewDatabaseActions(actionList);
    } else if (isModelKeyNode(node)) {
        addDatabaseActions(actionList, selection);
    } else if (isSessionNode(node)) {
        addSessionActions(actionList, selection);
    }
}

/**
 * Selected nodes whose default user object is not a ModelKey are skipped, so modelKeys can hold
 * fewer entries than the selection has nodes.
 */
private void addDatabaseActions(UserActionList actionList, MySelection selection) {

    // collect database model keys
    ModelKey[] modelKeys = new ModelKey[0];
    TreeDataNode[] selectedModelNodes = selection.getSelectedNodes();

    for (TreeDataNode node : selectedModelNodes) {
        Object obj = node.getUserObject("defaultUserObject");

        if (obj instanceof ModelKey) {
            modelKeys = ArrayUtil.addToArray(modelKeys, (ModelKey) obj, new ModelKey[0]);
        }
    }

    // conditions

    boolean areIdle = false;
    boolean areUnused = false;

    boolean findServerScopeNodes = false, loadedServerScopeNodes = false;

    boolean isShutdownPossible = false, isLoadingPossible = false;
    boolean isExportPossible = false;

    try {
        IMDBPanelPlainServlet iMDBPanelPlainServlet = ServletAccess.get(IMDBPanelPlainServlet.class);
        // The server answers with named boolean flags that cover the whole set of model keys sent.
        Map<String, Boolean> resultMap = (Map) iMDBPanelPlainServlet.executeGetActionInformations(modelKeys);

        findServerScopeNodes = resultMap.get("areUnloaded");
        areIdle = resultMap.get("areIdle");
        areUnused = resultMap.get("areUnused");
        loadedServerScopeNodes = resultMap.get("areLoaded");

        // Worked case: areUnloaded=true and areIdle=true give isLoadingPossible=true; shutdown
        // also needs areLoaded and areUnused, so areLoaded=true, areIdle=true, areUnused=false
        // leaves isShutdownPossible=false.
        isLoadingPossible = findServerScopeNodes && areIdle;
        isShutdownPossible = loadedServerScopeNodes && areIdle && areUnused;

        isExportPossible = resultMap.get("areExportsPossible");
    } catch (ServerAccessException e) {
        // After the error is shown, the menu is still built using the all-false defaults.
        ServerAccessUIUtil.showErrorMessage(getUIContext(), e);
    }

    // build menu
    actionList.addSeparator();

    UserAction export;

    // With exactly one key a backup action for that database is offered; with any other count an
    // export action takes all the keys.
    if (modelKeys.length == 1) {
        export = new DatabaseUserActions.CreateBackupAction(getUIContext(), modelKeys[0]);
    } else {
        export = new DatabaseUserActions.ExportDatabasesAction(getUIContext(), modelKeys);
    }

    // The action's own enabled state and the server flag must both hold.
    export.setEnabled(export.isEnabled() && isExportPossible);
    actionList.add(export);

    // Cleanup and reorganization are only offered for a single selected database.
    if (modelKeys.length == 1) {
        // cleanup action
        UserAction cleanupAction = new DatabaseUserActions.ModelFilesCleanupAction(getUIContext(), modelKeys[0]);
        cleanupAction.setEnabled(cleanupAction.isEnabled() && areUnused);
        actionList.add(cleanupAction);

        if (DevelopmentServiceUtil.isDevelopmentEnvironment()) {
            actionList.add(new ReorganizeModelFilesAction(getUIContext(), modelKeys[0]));
        }
    }

    // load\shutdown modules
    if (loadedServerScopeNodes) {
        UserAction shutdownAll = new DatabaseUserActions.ShutdownAllModulesAction(getUIContext(), modelKeys);
        shutdownAll.setEnabled(shutdownAll.isEnabled() && isShutdownPossible);
        actionList.add(shutdownAll);
    } else {
        UserAction loadAll = new DatabaseUserActions.LoadAllModulesAction(getUIContext(), false, modelKeys);
        loadAll.setEnabled(loadAll.isEnabled() && isLoadingPossible);
        actionList.add(loadAll);
    }

    //    delete
    UserAction deleteAction = new DatabaseUserActions.DeleteDatabaseAction(getUIContext(), modelKeys);
    // Delete needs four things at once: the action's own state, the selection's delete permission,
    // idle and unused.
    deleteAction.setEnabled(deleteAction.isEnabled() && selection.isDeleteActionEnabled() && areIdle && areUnused);
    actionList.add(deleteAction);

    actionList.addSeparator();

    //    rename
    UserAction renameAction = new DatabaseUserActions.RenameDatabaseAction(getUIContext(), modelKeys[0]);
    // Unlike the other actions, rename does not take the action's own enabled state into account;
    // it needs loading to be possible, the selection's rename permission and exactly one key.
    renameAction.setEnabled(isLoadingPossible && selection.isRenameActionEnabled() && modelKeys.length == 1);
    actionList.add(renameAction);

    actionList.add(new DatabaseUserActions.RefreshAction(getUIContext()));
}

/**
 * Both session actions receive the whole selection, and each is enabled only when every selected
 * node holds a ModelSessionKey.
 */
private void addSessionActions(UserActionList actionList, MySelection selection) {
    final TreeDataNode[] nodes = selection.getSelectedNodes();

    final UserAction closeSession = new DatabaseUserActions.CloseSessionsAction(nodes, getUIContext());
    closeSession.setEnabled(allSessionNodes(selection.getSelectedNodes()));
    actionList.add(closeSession);

    final UserAction killSession = new DatabaseUserActions.KillSessionsAction(nodes, getUIContext());
    killSession.setEnabled(allSessionNodes(selection.getSelectedNodes()));
    actionList.add(killSession);
}

/**
 * The root gets a "Neu" submenu holding one import action, plus a second import action with a
 * different first flag directly in the menu.
 */
private void addNewDatabaseActions(UserActionList actionList) {
    UserActionList newActionsList = new UserActionList(UIText.DE("Neu"), LNKeyStroke.NEW);
    newActionsList.add(new DatabaseUserActions.ImportDatabaseAction(getUIContext(), true, true));
    actionList.addChildren(newActionsList);

    UserAction importAction = new DatabaseUserActions.ImportDatabaseAction(getUIContext(), false, true);
    actionList.add(importAction);

}

/**
 * Node kinds are told apart only by the type of the user object stored under "defaultUserObject".
 */
private static boolean isModelKeyNode(final TreeDataNode node) {
    return node.getUserObject("defaultUserObject") instanceof ModelKey;
}

private static boolean isSessionNode(final TreeDataNode node) {
    return node.getUserObject("defaultUserObject") instanceof ModelSessionKey;
}

private static boolean allSessionNodes(final TreeDataNode[] nodes) {
    return Arrays.stream(nodes).allMatch(DatabasePopupController::isSessionNode);
}

private void clearActions(UserActionList actionList) {
    actionList.clearList();
}

/**
 * Tree selection rules for the database view: new, copy, copy-as-hyperlink, cut and paste are
 * always refused. Rename is allowed only for a model-key node that has no children, and delete
 * only for a model-key node that has no session child. Child counts and children are taken from
 * the view model.
 */
public static final class MySelection extends TreeDataNodeSelection {

    private final AbstractLNTreeTableViewModel viewModel;

    MySelection(final LNTreeTableSelection selection, AbstractLNTreeTableViewModel viewModel) {
        super(selection);
        this.viewModel = viewModel;
    }

    @Override
    protected int getChildCount(Object parent) {
        return viewModel.getChildCount(parent);
    }

    /**
     * @return {@code true}, if the given parent node has a child node representing a model session,
     * {@code false} otherwise
     */
    private boolean hasSessionChild(Object parent) {
        // The loop stops at the first child whose user object is a ModelSessionKey; a node with no
        // children gives false.
        for (int i = 0; i < getChildCount(parent); i++) {
            TreeDataNode child = (TreeDataNode) viewModel.getChild(parent, i);

            if (child.getUserObject("defaultUserObject") instanceof ModelSessionKey) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean isNewActionable(TreeDataNode node) {
        return false;
    }

    @Override
    protected boolean isCopyable(TreeDataNode node) {
        return false;
    }

    @Override
    protected boolean isCopyableAsHyperlink(final TreeDataNode node) {
        return false;
    }

    @Override
    protected boolean isRenamable(TreeDataNode node) {
        return isModelKeyNode(node) && (getChildCount(node) == 0);
    }

    @Override
    protected boolean isDeletable(TreeDataNode node) {
        return isModelKeyNode(node) && !hasSessionChild(node);
    }

    @Override
    protected boolean isCuttable(TreeDataNode node) {
        return false;
    }

    @Override
    protected boolean isPastable(TreeDataNode current, TreeDataNode node, byte directionFlag) {
        return false;
    }

    @Override
    protected boolean isRoot(Object node) {
        // The root is recognized by equality with the view model's root object, not by its type.
        return Util.equals(node, viewModel.getRoot());
    }

    private boolean isNoDatabasesNode(final TreeDataNode node) {
        // The placeholder is recognized by a user object equal to the string "noDatabases".
        return Objects.equals(node.getUserObject("defaultUserObject"), "noDatabases");
    }
}

/**
 * Development-only action that, once the user confirms, has the server reorganize one database's
 * model files and then shows the text the server returns.
 */
private static class ReorganizeModelFilesAction extends ClientUserAction {

    private final ModelKey modelKey;

    private ReorganizeModelFilesAction(final UIContext context, final ModelKey modelKey) {
        super(context, Text.valueOf("ModelFiles reorganisieren"));
        this.modelKey = modelKey;
    }

    @Override
    protected void doExecute(final ActionEvent e) {
        // If the user answers no, nothing is sent to the server.
        final boolean yes = LNOptionPane.showYesNoDialog(getUIContext().getUiContainer(), getName(), TextBlock.valueOf(
                "Hiermit werden überflüssige ModelFiles in der Datenbank identifiziert und gelöscht.\n"
                        + "Das Ergebnis wird als neue Datenbank importiert und dabei getestet.\n\n"
                        + "Dieser Vorgang kann einige Zeit in Ansprich nehmen.\n"
                        + "Soll die Reorganisation durchgeführt werden?"));
        if (!yes) {
            return;

        }
        // A one-element array lets the lambda pass its result out, because a local variable
        // captured by the lambda cannot be reassigned.
        final String[] resultString = new String[1];

        final Runnable runnable = () -> {
            try {
                ReorganizeModelFilesServlet servlet = ServletAccess.get(ReorganizeModelFilesServlet.class);
                resultString[0] = servlet.executeReorganizeModelFiles(modelKey);
            } catch (ServerAccessException ex) {
                // On failure the error is shown and resultString[0] stays null, so no result
                // message follows.
                ServerAccessUIUtil.showErrorMessage(getUIContext(), ex);
            }
        };
        String msg = "Die ModelFiles der Datenbank '" + modelKey + "' werden reorganisiert...";
        PleaseWaitFactory.showDialog(getUIContext(), TextBlock.safeValueOf(msg), runnable, null);
        // The result is read right after showDialog returns, and a message is shown only if the
        // runnable stored a non-null text.
        if (resultString[0] != null) {
            LNOptionPane.showInformationMessage(
                    getUIContext().getUiContainer(), getName(), TextBlock.valueOf(resultString[0]));
        }
    }
}
}
