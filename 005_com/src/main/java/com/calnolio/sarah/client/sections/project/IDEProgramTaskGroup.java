package com.calnolio.sarah.client.sections.project;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.AppsServlet;
import com.calnolio.sarah.shared.container.ProgramNodeExecutionContainer;
import com.calnolio.sarah.shared.misc.NodeInfoContainer;
import com.calnolio.sarah.shared.workspace.NodeIDs;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The tasks the programs (app nodes) of a tree run at their life cycle's ends. Deleting a program goes through its
 * deleting task: the program is put into the state {@link AppsServlet.AppState#DELETING}, in which the server ends
 * it, instead of being deleted as a plain element.
 */
public final class IDEProgramTaskGroup {

    private IDEProgramTaskGroup() {
        throw new IllegalStateException("snh: Not meant to be instantiated.");
    }

    /**
     * Collects the program nodes among the given elements and below them that pass the filter.
     *
     * @param roots the elements to look in; those that are no tree nodes are skipped.
     * @param out receives the program nodes, in tree order.
     * @param filter tells which program nodes may take part.
     */
    public static void collectTaskableNodes(@NotNull List<? extends IdentifiableView> roots, @NotNull List<TreeDataNode> out,
            @NotNull Predicate<TreeDataNode> filter) {
        for (IdentifiableView root : roots) {
            if (root instanceof TreeDataNode) {
                collect((TreeDataNode) root, out, filter);
            }
        }
    }

    /**
     * Program tasks run only for programs shown in their own tree; a multidimensional tree only refers to them.
     */
    public static boolean canExecuteInitialAndDeletingTask(@NotNull TreeDataNode node, @Nullable NodeInfoContainer.TreeInfo.TreeType treeType) {
        return NodeIDs.APP_NODE.equals(node.getNodeID()) && treeType != NodeInfoContainer.TreeInfo.TreeType.MULTIDIMENSIONAL_TREE;
    }

    /**
     * Runs the deleting task of every program that may run it. A program whose task was started is handed to the
     * callback, since it is no longer to be deleted as a plain element; the others are left to the plain deletion.
     */
    public static void executeDeleteTask(@NotNull UIContext context, @NotNull List<ProgramNodeExecutionContainer> bundles,
            @NotNull Consumer<IdentifiableView> onTaskStarted) {
        for (ProgramNodeExecutionContainer bundle : bundles) {
            if (!bundle.isAllowedToExecute()) {
                continue;
            }
            IdentifiableView programNode = bundle.getProgramNode();
            try {
                ServletAccess.get(AppsServlet.class).updateAppState(programNode.getObjectID(), AppsServlet.AppState.DELETING);
                onTaskStarted.accept(programNode);
            } catch (ServerAccessException e) {
                ServerAccessUIUtil.showErrorMessage(context, e);
            }
        }
    }

    private static void collect(TreeDataNode node, List<TreeDataNode> out, Predicate<TreeDataNode> filter) {
        if (NodeIDs.APP_NODE.equals(node.getNodeID())) {
            if (filter.test(node)) {
                out.add(node);
            }
            // the parts of a program belong to it and have no tasks of their own
            return;
        }
        for (TreeDataNode child : node.getChildren()) {
            collect(child, out, filter);
        }
    }
}
