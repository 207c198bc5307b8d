// Stand-in for the maker's library com.calnolio.common: IDEMainClassesTreeSelection, a Swing tree of the start classes grouped by module; the selected leaf is the chosen class.
package com.calnolio.common.ide.widgets;

import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import com.calnolio.common.ide.nodes.mainclasses.IDEMainClass;

public class IDEMainClassesTreeSelection {

	private final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
	private final DefaultTreeModel treeModel = new DefaultTreeModel(root);
	private final JTree tree = new JTree(treeModel);
	private final JScrollPane component = new JScrollPane(tree);

	public IDEMainClassesTreeSelection() {
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
	}

	public IDEMainClass getSelectedMainClass() {
		TreePath path = tree.getSelectionPath();
		Object selected = path == null ? null : ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
		return selected instanceof IDEMainClass ? (IDEMainClass) selected : null;
	}

	public java.awt.Component getComponent() {
		return component;
	}

	/** Shows the tree as it is; the content comes from updateTree. */
	public void activate() {
		tree.setEnabled(true);
	}

	public void setVisible(boolean visible) {
		component.setVisible(visible);
	}

	/** Shows one branch per module name with its start classes as leaves. */
	public void updateTree(Map<String, List<IDEMainClass>> mainClassesByModule) {
		root.removeAllChildren();
		for (Map.Entry<String, List<IDEMainClass>> entry : mainClassesByModule.entrySet()) {
			DefaultMutableTreeNode moduleNode = new DefaultMutableTreeNode(entry.getKey());
			for (IDEMainClass mainClass : entry.getValue()) {
				moduleNode.add(new DefaultMutableTreeNode(mainClass, false));
			}
			root.add(moduleNode);
		}
		treeModel.reload();
		for (int i = 0; i < tree.getRowCount(); i++) {
			tree.expandRow(i);
		}
	}
}
