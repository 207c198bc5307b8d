// Stand-in for the maker's library com.calnolio.lisa.applicationframe.section.explorer: the tree on the left of a section; its current node is what the detail panel shows.
package com.calnolio.lisa.applicationframe.section.explorer;

import java.awt.BorderLayout;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import com.calnolio.lisa.applicationframe.navigation.NavigationController;
import com.calnolio.lisa.beans.PropertyChangeFacade;
import com.calnolio.lisa.widgets.treetable.LNTreeTableControlModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableExpansionController;
import com.calnolio.lisa.widgets.treetable.LNTreeTableFormatModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.LNTreeTableUserInteractionEvent;

import ln.base_data.Data;

public class Explorer extends JPanel {

	public static final String SELECTED_NODE = "selectedNode";

	/** Hands the explorer's current node on to another object. */
	public interface CurrentExplorerNodeDelegator {
	}

	/** Reacts on a double click or Enter in the explorer. */
	public interface DoubleClickAndEnterController {
		void actionPerformed(LNTreeTableUserInteractionEvent event);
	}

	private final LNTreeTable tree = new LNTreeTable();
	private final JLabel errorLabel = new JLabel();
	private final PropertyChangeSupport support = new PropertyChangeSupport(this);
	private final PropertyChangeFacade facade = new PropertyChangeFacade(support);
	private LNTreeTableModel viewModel;
	private LNTreeTableFormatModel formatModel;
	private LNTreeTableControlModel controlModel;
	private NavigationController navigationController;
	private DoubleClickAndEnterController doubleClickAndEnterController;
	private CurrentExplorerNodeDelegator currentExplorerNodeDelegator;
	private AbstractExplorerHeaderPanel explorerHeaderPanel;
	private int selectionPolicy;
	private Object currentExplorerNode;

	public Explorer() {
		super(new BorderLayout());
		add(new JScrollPane(tree), BorderLayout.CENTER);
		tree.addTreeSelectionListener(e -> {
			Object old = currentExplorerNode;
			currentExplorerNode = e.getPath() == null ? null : e.getPath().getLastPathComponent();
			support.firePropertyChange(SELECTED_NODE, old, currentExplorerNode);
		});
	}

	public void setViewModel(LNTreeTableModel model) {
		this.viewModel = model;
		tree.setModel(model == null ? null : new TreeModel() {
			@Override
			public Object getRoot() {
				return model.getRoot();
			}

			@Override
			public Object getChild(Object parent, int index) {
				return model.getChild(parent, index);
			}

			@Override
			public int getChildCount(Object parent) {
				return model.getChildCount(parent);
			}

			@Override
			public boolean isLeaf(Object node) {
				return model.getChildCount(node) == 0;
			}

			@Override
			public void valueForPathChanged(TreePath path, Object newValue) {
			}

			@Override
			public int getIndexOfChild(Object parent, Object child) {
				return model.getIndexOfChild(parent, child);
			}

			@Override
			public void addTreeModelListener(TreeModelListener l) {
			}

			@Override
			public void removeTreeModelListener(TreeModelListener l) {
			}
		});
		if (model != null) {
			model.addTreeTableModelListener(new com.calnolio.lisa.widgets.treetable.LNTreeTableModelListener() {
				@Override
				public void modelChanged(com.calnolio.lisa.widgets.treetable.LNTreeTableModelEvent e) {
					tree.updateUI();
				}
			});
		}
	}

	public ExplorerViewModel getViewModel() {
		return viewModel instanceof ExplorerViewModel ? (ExplorerViewModel) viewModel : null;
	}

	public void setFormatModel(LNTreeTableFormatModel formatModel) {
		this.formatModel = formatModel;
	}

	public LNTreeTableFormatModel getFormatModel() {
		return formatModel;
	}

	public void setControlModel(LNTreeTableControlModel controlModel) {
		this.controlModel = controlModel;
	}

	public void setAllModels(LNTreeTableModel viewModel, LNTreeTableFormatModel formatModel, LNTreeTableControlModel controlModel) {
		setViewModel(viewModel);
		setFormatModel(formatModel);
		setControlModel(controlModel);
	}

	public void setNavigationController(NavigationController navigationController) {
		this.navigationController = navigationController;
	}

	public NavigationController getNavigationController() {
		return navigationController;
	}

	public void setDoubleClickAndEnterController(DoubleClickAndEnterController controller) {
		this.doubleClickAndEnterController = controller;
	}

	public void setCurrentExplorerNodeDelegator(CurrentExplorerNodeDelegator delegator) {
		this.currentExplorerNodeDelegator = delegator;
	}

	public void setExplorerHeaderPanel(AbstractExplorerHeaderPanel panel) {
		if (explorerHeaderPanel != null) {
			remove(explorerHeaderPanel);
		}
		explorerHeaderPanel = panel;
		if (panel != null) {
			add(panel, BorderLayout.NORTH);
		}
		revalidate();
	}

	public void setSelectionPolicy(int selectionPolicy) {
		this.selectionPolicy = selectionPolicy;
	}

	public void setRootVisible(boolean visible) {
		tree.setRootVisible(visible);
	}

	public Object getCurrentExplorerNode() {
		return currentExplorerNode;
	}

	public boolean isDetailPanelVisible() {
		java.awt.Container p = getParent();
		return p instanceof javax.swing.JSplitPane && ((javax.swing.JSplitPane) p).getRightComponent() != null && ((javax.swing.JSplitPane) p).getRightComponent().isVisible();
	}

	public void setDetailPanelVisible(boolean visible) {
		java.awt.Container p = getParent();
		if (p instanceof javax.swing.JSplitPane && ((javax.swing.JSplitPane) p).getRightComponent() != null) {
			((javax.swing.JSplitPane) p).getRightComponent().setVisible(visible);
			((javax.swing.JSplitPane) p).resetToPreferredSizes();
		}
	}

	public void setCurrentExplorerNode(TreePath path, int column, Object cellPosition) {
		setCurrentExplorerNode(path, column);
	}

	public void setCurrentExplorerNode(TreePath path) {
		setCurrentExplorerNode(path, 0);
	}

	public void setCurrentExplorerNode(TreePath path, int column) {
		tree.setSelectionPath(path);
		tree.scrollPathToVisible(path);
	}

	/** The path from the root to the node, or null if the node is not in the tree. */
	public TreePath getTreePath(Object node) {
		if (viewModel == null) {
			return null;
		}
		List<Object> path = new ArrayList<>();
		if (!find(viewModel.getRoot(), node, path)) {
			return null;
		}
		Collections.reverse(path);
		return new TreePath(path.toArray());
	}

	private boolean find(Object current, Object node, List<Object> path) {
		if (current == null) {
			return false;
		}
		if (current.equals(node)) {
			path.add(current);
			return true;
		}
		for (int i = 0; i < viewModel.getChildCount(current); i++) {
			if (find(viewModel.getChild(current, i), node, path)) {
				path.add(current);
				return true;
			}
		}
		return false;
	}

	public void expandPathes(LNTreeTableExpansionController controller) {
		for (int i = 0; i < tree.getRowCount(); i++) {
			tree.expandRow(i);
		}
	}

	public void showLevels(int levels) {
		for (int i = 0; i < tree.getRowCount(); i++) {
			if (tree.getPathForRow(i).getPathCount() <= levels) {
				tree.expandRow(i);
			}
		}
	}

	public LNTreeTable getTreeTable() {
		return tree;
	}

	public PropertyChangeFacade getPropertyChangeFacade() {
		return facade;
	}

	public void setErrorText(Data<?> text) {
		errorLabel.setText(text == null ? "" : String.valueOf(text));
	}

	public void setErrorTextEnabled(boolean enabled) {
		if (enabled) {
			add(errorLabel, BorderLayout.SOUTH);
		} else {
			remove(errorLabel);
		}
		revalidate();
	}

	@Override
	public void requestFocus() {
		tree.requestFocus();
	}
}
