// Stand-in for the maker's library com.calnolio.lisa.widgets.combobox: a tree selection field model over a tree table model; may write the chosen object into a panel model.
package com.calnolio.lisa.widgets.combobox;

import java.util.ArrayList;
import java.util.List;

import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.selection.SelectionModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableControlModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableFormatModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableModel;

public class DefaultTreeSelectionFieldModel implements TreeSelectionFieldModel {

	private final LNTreeTableModel treeTableModel;
	private final LNTreeTableFormatModel formatModel;
	private final LNTreeTableControlModel controlModel;
	private final boolean multiSelection;
	private TreeSelectionFieldTreePath selectedPath = TreeSelectionFieldTreePath.EMPTY;
	private TreeSelectionValidator selectionValidator;
	private SelectionModel objectSelectionDelegate;
	private PanelModel panelModel;
	private String panelModelKey;
	private final List<SelectionListener> listeners = new ArrayList<>();

	public DefaultTreeSelectionFieldModel(LNTreeTableModel treeTableModel, LNTreeTableFormatModel formatModel, LNTreeTableControlModel controlModel, boolean multiSelection) {
		this.treeTableModel = treeTableModel;
		this.formatModel = formatModel;
		this.controlModel = controlModel;
		this.multiSelection = multiSelection;
	}

	public DefaultTreeSelectionFieldModel(LNTreeTableModel treeTableModel, Object userObjectModel, LNTreeTableFormatModel formatModel, LNTreeTableControlModel controlModel, boolean multiSelection) {
		this(treeTableModel, formatModel, controlModel, multiSelection);
	}

	public LNTreeTableModel getTreeTableModel() {
		return treeTableModel;
	}

	public LNTreeTableFormatModel getFormatModel() {
		return formatModel;
	}

	public void setSelectionValidator(TreeSelectionValidator validator) {
		this.selectionValidator = validator;
	}

	public void setObjectSelectionDelegate(SelectionModel delegate) {
		this.objectSelectionDelegate = delegate;
	}

	public void setObjectSelectionDelegate(PanelModel model, String key) {
		this.panelModel = model;
		this.panelModelKey = key;
	}

	@Override
	public TreeSelectionFieldTreePath getSelectedPath() {
		return selectedPath;
	}

	@Override
	public void setSelectedPath(TreeSelectionFieldTreePath path) throws SelectionException {
		TreeSelectionFieldTreePath p = path == null ? TreeSelectionFieldTreePath.EMPTY : path;
		if (selectionValidator != null) {
			selectionValidator.validateSelection(p);
		}
		TreeSelectionFieldTreePath previous = selectedPath;
		selectedPath = p;
		if (panelModel != null) {
			panelModel.set(panelModelKey, toObject(p));
		}
		for (SelectionListener l : new ArrayList<>(listeners)) {
			l.selectionChanged(previous, p);
		}
	}

	/** The object the path leads to; null for no path. */
	@Override
	public Object toObject(TreeSelectionFieldTreePath path) {
		return path == null || path.isEmpty() ? null : path.getTreePath().getLastPathComponent();
	}

	@Override
	public TreeSelectionFieldTreePath toTreePath(Object object) {
		Object root = treeTableModel == null ? null : treeTableModel.getRoot();
		if (object == null || root == null) {
			return TreeSelectionFieldTreePath.EMPTY;
		}
		javax.swing.tree.TreePath path = find(new javax.swing.tree.TreePath(root), object);
		return path == null ? TreeSelectionFieldTreePath.EMPTY : new TreeSelectionFieldTreePath(path);
	}

	private javax.swing.tree.TreePath find(javax.swing.tree.TreePath path, Object object) {
		Object node = path.getLastPathComponent();
		if (object.equals(node)) {
			return path;
		}
		for (int i = 0; i < treeTableModel.getChildCount(node); i++) {
			javax.swing.tree.TreePath found = find(path.pathByAddingChild(treeTableModel.getChild(node, i)), object);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Override
	public void addSelectionListener(SelectionListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeSelectionListener(SelectionListener listener) {
		listeners.remove(listener);
	}
}
