// Stand-in for the maker's library com.calnolio.lisa.applicationframe.section.explorer: the tree on the left of a section; its current node is what the detail panel shows; a right click shows the actions of the model's user interaction controller, a key one of them shows runs it, a double click or Enter goes to its controller; follows its view model's changes; the view model's further columns stand beside the tree as the format model formats them.
package com.calnolio.lisa.applicationframe.section.explorer;

import java.awt.BorderLayout;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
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

	private final List<TreeModelListener> treeModelListeners = new ArrayList<>();

	/** The view model's columns after the node's, beside the tree, one row a row of the tree. */
	private final javax.swing.JTable columns = new javax.swing.JTable(new javax.swing.table.AbstractTableModel() {
		@Override
		public int getRowCount() {
			return columnCount() > 1 ? tree.getRowCount() : 0;
		}

		@Override
		public int getColumnCount() {
			return Math.max(columnCount() - 1, 0);
		}

		@Override
		public Object getValueAt(int row, int column) {
			return viewModel.getDataItem(nodeOf(tree.getPathForRow(row).getLastPathComponent()), column + 1);
		}
	});
	private final JPanel rows = new JPanel(new BorderLayout());
	private final JScrollPane scrollPane = new JScrollPane(tree);

	public Explorer() {
		super(new BorderLayout());
		rows.add(columns, BorderLayout.CENTER);
		add(scrollPane, BorderLayout.CENTER);
		tree.addTreeExpansionListener(new javax.swing.event.TreeExpansionListener() {
			@Override
			public void treeExpanded(javax.swing.event.TreeExpansionEvent event) {
				updateColumns();
			}

			@Override
			public void treeCollapsed(javax.swing.event.TreeExpansionEvent event) {
				updateColumns();
			}
		});
		tree.addComponentListener(new java.awt.event.ComponentAdapter() {
			@Override
			public void componentResized(java.awt.event.ComponentEvent e) {
				// the labels stand over the columns, beside the tree as wide as it is now
				if (scrollPane.getColumnHeader() != null && scrollPane.getColumnHeader().getView() != null) {
					((javax.swing.JComponent) scrollPane.getColumnHeader().getView()).revalidate();
				}
			}
		});
		columns.getSelectionModel().addListSelectionListener(e -> {
			if (columns.getSelectedRow() >= 0) {
				tree.setSelectionRow(columns.getSelectedRow());
			}
		});
		tree.addTreeSelectionListener(e -> {
			Object old = currentExplorerNode;
			currentExplorerNode = tree.getSelectionPath() == null ? null : nodeOf(tree.getSelectionPath().getLastPathComponent());
			// another node is a new selection even where it equals the old one (a session with its database's id)
			support.firePropertyChange(SELECTED_NODE, old == currentExplorerNode ? old : null, currentExplorerNode);
		});
		tree.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mousePressed(java.awt.event.MouseEvent e) {
				showPopup(e);
			}

			@Override
			public void mouseReleased(java.awt.event.MouseEvent e) {
				showPopup(e);
			}

			@Override
			public void mouseClicked(java.awt.event.MouseEvent e) {
				if (e.getClickCount() == 2 && javax.swing.SwingUtilities.isLeftMouseButton(e) && tree.getSelectionPath() != null) {
					userInteraction(4);
				}
			}
		});
		tree.addKeyListener(new java.awt.event.KeyAdapter() {
			@Override
			public void keyPressed(java.awt.event.KeyEvent e) {
				runPopupAction(e);
				if (!e.isConsumed() && e.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER && tree.getSelectionPath() != null) {
					userInteraction(7);
				}
			}
		});
	}

	/** Where the user works with the tree: its selection, the focused (current) node, the section's context. */
	private com.calnolio.lisa.widgets.treetable.LNTreeTableContext createTreeTableContext() {
		TreePath[] paths = tree.getSelectionPaths() == null ? new TreePath[0] : tree.getSelectionPaths();
		com.calnolio.lisa.widgets.treetable.TreePathRange[] ranges = new com.calnolio.lisa.widgets.treetable.TreePathRange[paths.length];
		for (int i = 0; i < paths.length; i++) {
			ranges[i] = new com.calnolio.lisa.widgets.treetable.TreePathRange(nodePath(paths[i]), new com.calnolio.lisa.widgets.treetable.ColumnRange(0, 0));
		}
		com.calnolio.lisa.widgets.treetable.LNTreeTableCell focused = tree.getSelectionPath() == null ? null
				: new com.calnolio.lisa.widgets.treetable.LNTreeTableCell(nodeOf(tree.getSelectionPath().getLastPathComponent()), 0);
		com.calnolio.lisa.applicationframe.section.DefaultExplorerDetailSection section = (com.calnolio.lisa.applicationframe.section.DefaultExplorerDetailSection) javax.swing.SwingUtilities
				.getAncestorOfClass(com.calnolio.lisa.applicationframe.section.DefaultExplorerDetailSection.class, this);
		return new com.calnolio.lisa.widgets.treetable.LNTreeTableContext(section == null ? null : section.getUIContext(),
				new com.calnolio.lisa.widgets.treetable.LNTreeTableSelection(ranges, focused, focused, focused), focused);
	}

	/** The user interaction controller of the control model, else of the view model. */
	private com.calnolio.lisa.widgets.treetable.AbstractUserInteractionController<?> getUserInteractionController() {
		for (Object model : new Object[] { controlModel, viewModel }) {
			if (model instanceof com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel
					&& ((com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel) model).getUserInteractionController() != null) {
				return ((com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel) model).getUserInteractionController();
			}
		}
		return null;
	}

	/** A right click chooses the node under the mouse and shows the actions the user may start on it. */
	private void showPopup(java.awt.event.MouseEvent e) {
		com.calnolio.lisa.widgets.treetable.AbstractUserInteractionController<?> controller = getUserInteractionController();
		if (!e.isPopupTrigger() || controller == null) {
			return;
		}
		TreePath path = tree.getPathForLocation(e.getX(), e.getY());
		if (path != null && !tree.isPathSelected(path)) {
			tree.setSelectionPath(path);
		}
		com.calnolio.lisa.useraction.UserActionList actions = popupActions(controller, path);
		if (!actions.isEmpty()) {
			com.calnolio.lisa.widgets.tabbedpane.PopupManager.showPopup(actions, tree, e.getX(), e.getY(), true);
		}
	}

	/** The popup's actions for the selection; the interacted cell is the node's of the path, a cell of no node on empty space. */
	private com.calnolio.lisa.useraction.UserActionList popupActions(com.calnolio.lisa.widgets.treetable.AbstractUserInteractionController<?> controller, TreePath path) {
		com.calnolio.lisa.widgets.treetable.LNTreeTableContext context = createTreeTableContext();
		return controller.getUserActionList(new com.calnolio.lisa.widgets.treetable.LNTreeTableContext(
				context.getUIContext(), context.getSelection(), new com.calnolio.lisa.widgets.treetable.LNTreeTableCell(path == null ? null : nodeOf(path.getLastPathComponent()), 0)));
	}

	/**
	 * A key that a popup item shows (a function key, Delete, or one with Ctrl, Alt or Meta) runs the enabled action of the
	 * selection's popup whose accelerator it is, as that item would, before the tree's own bindings (copy, cut, paste).
	 */
	private void runPopupAction(java.awt.event.KeyEvent e) {
		com.calnolio.lisa.widgets.treetable.AbstractUserInteractionController<?> controller = getUserInteractionController();
		int code = e.getKeyCode();
		if (controller == null || tree.getSelectionPath() == null || code == java.awt.event.KeyEvent.VK_CONTROL || code == java.awt.event.KeyEvent.VK_ALT
				|| code == java.awt.event.KeyEvent.VK_META || !(e.isControlDown() || e.isAltDown() || e.isMetaDown()
						|| code == java.awt.event.KeyEvent.VK_DELETE || code >= java.awt.event.KeyEvent.VK_F1 && code <= java.awt.event.KeyEvent.VK_F12)) {
			return;
		}
		List<Object> entries = new ArrayList<>(popupActions(controller, tree.getSelectionPath()).getEntries());
		for (int i = 0; i < entries.size(); i++) {
			if (entries.get(i) instanceof com.calnolio.lisa.useraction.UserActionList) {
				entries.addAll(((com.calnolio.lisa.useraction.UserActionList) entries.get(i)).getEntries());
			} else if (entries.get(i) instanceof javax.swing.Action && ((javax.swing.Action) entries.get(i)).isEnabled()
					&& javax.swing.KeyStroke.getKeyStrokeForEvent(e).equals(((javax.swing.Action) entries.get(i)).getValue(javax.swing.Action.ACCELERATOR_KEY))) {
				e.consume();
				((javax.swing.Action) entries.get(i)).actionPerformed(new java.awt.event.ActionEvent(tree, java.awt.event.ActionEvent.ACTION_PERFORMED, null));
				// the item's closed dialog leaves no window focused (only a window manager activates its owner again): the tree, still shown, takes the keys again
				javax.swing.SwingUtilities.invokeLater(() -> {
					java.awt.Window focused = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
					if (tree.isShowing() && (focused == null || !focused.isShowing())) {
						tree.requestFocus();
					}
				});
				return;
			}
		}
	}

	/** A double click or Enter goes to the tree's user interaction controller, and what it leaves to the explorer's own. */
	private void userInteraction(int type) {
		LNTreeTableUserInteractionEvent event = new LNTreeTableUserInteractionEvent(createTreeTableContext(), type);
		if (getUserInteractionController() != null) {
			getUserInteractionController().userInteracted(event);
		}
		if (doubleClickAndEnterController != null && !event.isConsumed()) {
			doubleClickAndEnterController.actionPerformed(event);
		}
	}

	/** The section of the explorer was chosen: its view model follows the data again. */
	public void sectionSelected() {
		if (viewModel instanceof ExplorerViewModel) {
			((ExplorerViewModel) viewModel).sectionSelected();
		}
	}

	/** The section of the explorer was left: its view model stops following the data. */
	public void sectionDeselected() {
		if (viewModel instanceof ExplorerViewModel) {
			((ExplorerViewModel) viewModel).sectionDeselected();
		}
	}

	/** The view model changed: the tree shows it anew on the event thread, with the same nodes open and chosen. */
	private void viewModelChanged() {
		if (!javax.swing.SwingUtilities.isEventDispatchThread()) {
			javax.swing.SwingUtilities.invokeLater(this::viewModelChanged);
			return;
		}
		Object root = viewModel == null ? null : viewModel.getRoot();
		List<TreePath> expanded = new ArrayList<>();
		if (tree.getModel() != null && tree.getModel().getRoot() != null) {
			java.util.Enumeration<TreePath> e = tree.getExpandedDescendants(new TreePath(tree.getModel().getRoot()));
			while (e != null && e.hasMoreElements()) {
				expanded.add(e.nextElement());
			}
		}
		TreePath[] selected = tree.getSelectionPaths();
		shownChildren.clear();
		javax.swing.event.TreeModelEvent event = new javax.swing.event.TreeModelEvent(this, root == null ? null : new TreePath(root));
		for (TreeModelListener l : new ArrayList<>(treeModelListeners)) {
			l.treeStructureChanged(event);
		}
		for (TreePath path : expanded) {
			TreePath now = root == null ? null : shownPath(getTreePath(nodeOf(path.getLastPathComponent())));
			if (now != null) {
				tree.expandPath(now);
			}
		}
		List<TreePath> reselected = new ArrayList<>();
		for (TreePath path : selected == null ? new TreePath[0] : selected) {
			TreePath now = root == null ? null : shownPath(getTreePath(nodeOf(path.getLastPathComponent())));
			if (now != null) {
				reselected.add(now);
			}
		}
		tree.setSelectionPaths(reselected.toArray(new TreePath[0]));
		updateColumns();
	}

	/**
	 * A node that equals an earlier sibling (e.g. status entries of one id), as the tree shows it: the tree keeps its
	 * rows by equality, so such a node stands in it as a twin of its own.
	 */
	private static final class Twin {
		private final Object node;

		private Twin(Object node) {
			this.node = node;
		}

		@Override
		public String toString() {
			return String.valueOf(node);
		}
	}

	private int columnCount() {
		return viewModel == null || formatModel == null ? 0 : viewModel.getColumnCount();
	}

	/**
	 * Shows the columns anew: each in the width the format model gives it (else its label's), drawn by the cell renderer
	 * of its format (else as its formatter writes the value), under the labels of the view model's label rows (a label
	 * standing once where it changes from the column before, e.g. a month over its days); rows as high as the tree's.
	 */
	private void updateColumns() {
		((javax.swing.table.AbstractTableModel) columns.getModel()).fireTableStructureChanged();
		scrollPane.setColumnHeaderView(null);
		if (columnCount() < 2) {
			if (tree.getParent() == rows) {
				scrollPane.setViewportView(tree);
			}
			return;
		}
		if (tree.getParent() != rows) {
			rows.add(tree, BorderLayout.WEST);
			scrollPane.setViewportView(rows);
		}
		tree.setRowHeight(20);
		columns.setRowHeight(20);
		if (formatModel.getColumnWidth(0) > 0) {
			tree.setPreferredSize(null);
			tree.setPreferredSize(new java.awt.Dimension(Math.max(formatModel.getColumnWidth(0), tree.getPreferredSize().width), tree.getPreferredSize().height));
		}
		String[] previous = new String[viewModel.getColumnLabelRowCount()];
		for (int column = 1; column < viewModel.getColumnCount(); column++) {
			StringBuilder label = new StringBuilder("<html>");
			for (int row = 0; row < previous.length; row++) {
				Object text = viewModel.getColumnLabel(row - previous.length, column);
				String now = text == null ? "" : text.toString();
				label.append(now.equals(previous[row]) ? "" : now).append(row < previous.length - 1 ? "<br>" : "");
				previous[row] = now;
			}
			javax.swing.table.TableColumn tableColumn = columns.getColumnModel().getColumn(column - 1);
			tableColumn.setHeaderValue(label.append("</html>").toString());
			int width = formatModel.getColumnWidth(column) > 0 ? formatModel.getColumnWidth(column)
					: Math.max(22, columns.getFontMetrics(columns.getFont()).stringWidth(String.valueOf(viewModel.getColumnLabel(-1, column))) + 8);
			tableColumn.setMinWidth(width);
			tableColumn.setMaxWidth(width);
			com.calnolio.lisa.widgets.table.LNCellFormat format = formatModel.getColumnCellFormat(column, false);
			tableColumn.setCellRenderer(format != null && format.getCellRenderer() != null ? format.getCellRenderer()
					: new javax.swing.table.DefaultTableCellRenderer() {
						@Override
						protected void setValue(Object value) {
							setText(format == null || format.getCellContentFormatter() == null ? String.valueOf(value)
									: format.getCellContentFormatter().toString(value));
						}
					});
		}
		columns.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
		JPanel header = new JPanel(new BorderLayout());
		header.add(new javax.swing.JComponent() {
			@Override
			public java.awt.Dimension getPreferredSize() {
				return new java.awt.Dimension(tree.getWidth(), 0);
			}
		}, BorderLayout.WEST);
		header.add(columns.getTableHeader(), BorderLayout.CENTER);
		scrollPane.setColumnHeaderView(header);
	}

	/** The children of each parent as the tree shows them, read once from the view model until it changes. */
	private final java.util.Map<Object, Object[]> shownChildren = new java.util.IdentityHashMap<>();

	private static Object nodeOf(Object shown) {
		return shown instanceof Twin ? ((Twin) shown).node : shown;
	}

	/** The path of view model nodes of a path of the tree. */
	private static TreePath nodePath(TreePath shownPath) {
		Object[] nodes = shownPath.getPath().clone();
		for (int i = 0; i < nodes.length; i++) {
			nodes[i] = nodeOf(nodes[i]);
		}
		return new TreePath(nodes);
	}

	/** The path of the tree of a path of view model nodes (null for null); a node's twin where its own object is one. */
	private TreePath shownPath(TreePath nodePath) {
		if (nodePath == null) {
			return null;
		}
		TreePath shown = new TreePath(nodePath.getPathComponent(0));
		for (int i = 1; i < nodePath.getPathCount(); i++) {
			Object node = nodePath.getPathComponent(i);
			Object match = null;
			for (Object child : shownChildren(shown.getLastPathComponent())) {
				if (nodeOf(child) == node || match == null && java.util.Objects.equals(nodeOf(child), node)) {
					match = child;
				}
			}
			if (match == null) {
				return null;
			}
			shown = shown.pathByAddingChild(match);
		}
		return shown;
	}

	private Object[] shownChildren(Object parent) {
		return shownChildren.computeIfAbsent(nodeOf(parent), node -> {
			Object[] children = new Object[viewModel.getChildCount(node)];
			for (int i = 0; i < children.length; i++) {
				Object child = viewModel.getChild(node, i);
				children[i] = child;
				for (int j = 0; j < i; j++) {
					if (java.util.Objects.equals(nodeOf(children[j]), child)) {
						children[i] = new Twin(child);
						break;
					}
				}
			}
			return children;
		});
	}

	public void setViewModel(LNTreeTableModel model) {
		this.viewModel = model;
		shownChildren.clear();
		tree.setModel(model == null ? null : new TreeModel() {
			@Override
			public Object getRoot() {
				return model.getRoot();
			}

			@Override
			public Object getChild(Object parent, int index) {
				return shownChildren(parent)[index];
			}

			@Override
			public int getChildCount(Object parent) {
				return shownChildren(parent).length;
			}

			@Override
			public boolean isLeaf(Object node) {
				return shownChildren(node).length == 0;
			}

			@Override
			public void valueForPathChanged(TreePath path, Object newValue) {
			}

			@Override
			public int getIndexOfChild(Object parent, Object child) {
				return Arrays.asList(shownChildren(parent)).indexOf(child);
			}

			@Override
			public void addTreeModelListener(TreeModelListener l) {
				treeModelListeners.add(l);
			}

			@Override
			public void removeTreeModelListener(TreeModelListener l) {
				treeModelListeners.remove(l);
			}
		});
		if (model != null) {
			model.addTreeTableModelListener(new com.calnolio.lisa.widgets.treetable.LNTreeTableModelListener() {
				@Override
				public void modelChanged(com.calnolio.lisa.widgets.treetable.LNTreeTableModelEvent e) {
					if (viewModel == model) {
						viewModelChanged();
					}
				}
			});
		}
		viewModelChanged();
	}

	public ExplorerViewModel getViewModel() {
		return viewModel instanceof ExplorerViewModel ? (ExplorerViewModel) viewModel : null;
	}

	public void setFormatModel(LNTreeTableFormatModel formatModel) {
		this.formatModel = formatModel;
		viewModelChanged();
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
		TreePath shown = shownPath(path);
		tree.setSelectionPath(shown);
		tree.scrollPathToVisible(shown);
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

	/** Expands every row whose children are loaded: a node that only says it has children (to be read when opened) stays closed. */
	public void expandPathes(LNTreeTableExpansionController controller) {
		for (int i = 0; i < tree.getRowCount(); i++) {
			Object node = tree.getPathForRow(i).getLastPathComponent();
			try {
				if (tree.getModel().getChildCount(node) > 0 && tree.getModel().getChild(node, 0) != null) {
					tree.expandRow(i);
				}
			} catch (RuntimeException notLoaded) {
				// its child is not there yet
			}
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
