package com.calnolio.sarah.client.tree;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.context.ExplorerContext;
import com.calnolio.lisa.widgets.treetable.LNTreeTableCell;
import com.calnolio.lisa.widgets.treetable.LNTreeTableContext;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;
import com.calnolio.lisa.widgets.treetable.LNTreeTableUserInteractionEvent;
import com.calnolio.sarah.client.misc.SarahUserActions;
import com.calnolio.sarah.shared.misc.NodeInfoContainer;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.other.Symbol;
import ln.base_data.text.Name;

import org.junit.jupiter.api.Test;

/**
 * The popup of a tree section: the node infos that the server answers for the views the client sends (stripped, as
 * {@link TreeSectionDetailPanelController#getNodeInfoContainerMap} sends them) are found for the tree's own nodes.
 */
class TreeSectionPopupControllerTest {

    @Test
    void theServersNodeInfoOfAStrippedViewIsTheTreeNodes() {
        TreeDataNode node = new TreeDataNode(7, Name.valueOf("Berichte"), "com.calnolio.sarah.database.model.tree.TaskableFolderNode", null);
        NodeInfoContainer info = new NodeInfoContainer(Collections.emptyList(), null, true, true, false, false, true, null,
                Collections.emptySet(), null);
        Map<IdentifiableView, NodeInfoContainer> answer = Collections.singletonMap(node.strip(), info);

        TreeSectionPopupController.TreeSectionSelection selection = new TreeSectionPopupController.TreeSectionSelection(
                new LNTreeTableSelection(null, null, null, null), info, answer);
        assertTrue(selection.isCuttable(node));
        assertTrue(selection.isDeletable(node));
        assertFalse(selection.isCopyable(node));
        assertFalse(selection.isCuttable(new TreeDataNode(8, Name.valueOf("Notiz"), "com.calnolio.sarah.database.model.tree.TextDocumentNode", null)));
    }

    /** Cut marks the tree's own nodes (the views the server sends): they are shown greyed out. */
    @Test
    void cutMarksTheTreesNodes() {
        TreeDataNode folder = new TreeDataNode(7, Name.valueOf("Berichte"), "com.calnolio.sarah.database.model.tree.TaskableFolderNode", null);
        folder.setSymbol(Symbol.FOLDER_16);
        new SarahUserActions.CutAllUserAction(null, () -> { }, List.of(folder)).actionPerformed(null);
        assertTrue(folder.getSymbol().getSymbolInformation() instanceof Symbol.DisabledSymbolInformation);
    }

    /** A single click on the empty area of the tree (a cell without a node) is left to the table. */
    @Test
    void singleClickOnTheEmptyAreaIsNotConsumed() {
        ExplorerContext context = (ExplorerContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ExplorerContext.class }, (proxy, method, args) -> null);
        LNTreeTableUserInteractionEvent click = new LNTreeTableUserInteractionEvent(
                new LNTreeTableContext(context, null, new LNTreeTableCell(null, 0)), 1);
        new TreeSectionPopupController(null, context, -1).userInteracted(click);
        assertFalse(click.isConsumed());
    }
}
