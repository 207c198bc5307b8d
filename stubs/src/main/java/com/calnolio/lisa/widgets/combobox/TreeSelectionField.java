// Stand-in for the maker's library com.calnolio.lisa.widgets.combobox: a selection field whose choices come from a tree model: its popup lists the tree's paths below the root, indented.
package com.calnolio.lisa.widgets.combobox;

public class TreeSelectionField extends SelectionField {

	private TreeSelectionFieldModel treeSelectionFieldModel;

	private boolean expandAllOnPopupShow;

	public void activate() {
	}

	public void deactivate() {
	}

	public com.calnolio.ui_scaling.dto.UIScaleContext getUIScaleContext() {
		return uiScaleContext;
	}

	public void setExpandAllOnPopupShow(boolean expandAll) {
		this.expandAllOnPopupShow = expandAll;
	}

	/** The field shows the model's chosen path; its popup offers the paths below the model's root, and a path picked there is chosen in the model. */
	public void setTreeSelectionFieldModel(TreeSelectionFieldModel model) {
		if (treeSelectionFieldModel != null) {
			treeSelectionFieldModel.removeSelectionListener(modelListener);
		}
		this.treeSelectionFieldModel = model;
		model.addSelectionListener(modelListener);
		showPath(model.getSelectedPath());
	}

	private final TreeSelectionFieldModel.SelectionListener modelListener = (previous, selected) -> showPath(selected);
	private boolean showing;

	{
		setRenderer(new javax.swing.DefaultListCellRenderer() {
			@Override
			public java.awt.Component getListCellRendererComponent(javax.swing.JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				Object shown = value;
				for (java.util.function.Function<Object, Object> f : displayValueExtractors) {
					shown = f.apply(shown);
				}
				if (shown instanceof TreeSelectionFieldTreePath) {
					javax.swing.tree.TreePath path = ((TreeSelectionFieldTreePath) shown).getTreePath();
					shown = path == null ? "" : "    ".repeat(Math.max(0, index < 0 ? 0 : path.getPathCount() - 2)) + path.getLastPathComponent();
				}
				return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
			}
		});
		addPopupMenuListener(new javax.swing.event.PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent e) {
				fillPopup();
			}

			@Override
			public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent e) {
			}

			@Override
			public void popupMenuCanceled(javax.swing.event.PopupMenuEvent e) {
			}
		});
	}

	/** A pick goes to the model before the listeners hear of it, so a cell editor reads the chosen node, not the one before. */
	private void choose() {
		if (!showing && treeSelectionFieldModel != null && getSelectedItem() instanceof TreeSelectionFieldTreePath) {
			try {
				treeSelectionFieldModel.setSelectedPath((TreeSelectionFieldTreePath) getSelectedItem());
			} catch (com.calnolio.lisa.selection.SelectionException ex) {
				showPath(treeSelectionFieldModel.getSelectedPath());
				// told once the popup has closed
				javax.swing.SwingUtilities.invokeLater(() -> com.calnolio.lisa.widgets.LNOptionPane.showErrorMessage(this, ex.getMessageData()));
			}
		}
	}

	/** Refilling or showing a path is no choice of the user's: it fires no action, so a cell editor keeps editing. */
	@Override
	protected void fireActionEvent() {
		if (!showing) {
			choose();
			super.fireActionEvent();
		}
	}

	/** Offers the paths of all nodes below the tree's root, depth first, when the popup opens. */
	protected void fillPopup() {
		if (!(treeSelectionFieldModel instanceof DefaultTreeSelectionFieldModel)) {
			return;
		}
		com.calnolio.lisa.widgets.treetable.LNTreeTableModel tree = ((DefaultTreeSelectionFieldModel) treeSelectionFieldModel).getTreeTableModel();
		java.util.List<TreeSelectionFieldTreePath> paths = new java.util.ArrayList<>();
		if (tree != null && tree.getRoot() != null) {
			addPaths(tree, new javax.swing.tree.TreePath(tree.getRoot()), paths);
		}
		showing = true;
		try {
			removeAllItems();
			paths.forEach(this::addItem);
		} finally {
			showing = false;
		}
		showPath(treeSelectionFieldModel.getSelectedPath());
	}

	private static void addPaths(com.calnolio.lisa.widgets.treetable.LNTreeTableModel tree, javax.swing.tree.TreePath parent, java.util.List<TreeSelectionFieldTreePath> paths) {
		Object node = parent.getLastPathComponent();
		for (int i = 0; i < tree.getChildCount(node); i++) {
			javax.swing.tree.TreePath path = parent.pathByAddingChild(tree.getChild(node, i));
			paths.add(new TreeSelectionFieldTreePath(path));
			addPaths(tree, path, paths);
		}
	}

	/** Shows the path as the field's value; a path not offered yet becomes an item. */
	private void showPath(TreeSelectionFieldTreePath path) {
		showing = true;
		try {
			boolean offered = false;
			for (int i = 0; i < getItemCount(); i++) {
				offered |= getItemAt(i).equals(path);
			}
			if (!offered && path != null && !path.isEmpty()) {
				addItem(path);
			}
			setSelectedItem(path == null || path.isEmpty() ? null : path);
		} finally {
			showing = false;
		}
	}

	private AdditionalSelectionHandler additionalSelectionHandler;
	private final java.util.List<java.util.function.Function<Object, Object>> displayValueExtractors = new java.util.ArrayList<>();
	private final java.util.List<javax.swing.event.CellEditorListener> cellEditorListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

	/** The shown text of an item passes through the extractors in turn. */
	public void addDisplayValueExtractor(java.util.function.Function<Object, Object> extractor) {
		displayValueExtractors.add(extractor);
	}

	/** As a cell editor: the chosen object. */
	public Object getCellEditorValue() {
		if (treeSelectionFieldModel != null) {
			return treeSelectionFieldModel.toObject(treeSelectionFieldModel.getSelectedPath());
		}
		return getSelectedItem();
	}

	/** Ends the edit and keeps the value. */
	public void commitEditing() {
		javax.swing.event.ChangeEvent e = new javax.swing.event.ChangeEvent(this);
		for (javax.swing.event.CellEditorListener l : cellEditorListeners) {
			l.editingStopped(e);
		}
	}

	/** Ends the edit and drops the value. */
	public void abortEditing() {
		javax.swing.event.ChangeEvent e = new javax.swing.event.ChangeEvent(this);
		for (javax.swing.event.CellEditorListener l : cellEditorListeners) {
			l.editingCanceled(e);
		}
	}

	/** Gets the further items when the user picks several at once. */
	public void setAdditionalSelectionHandler(AdditionalSelectionHandler handler) {
		this.additionalSelectionHandler = handler;
	}

	public TreeSelectionFieldModel getTreeSelectionFieldModel() {
		return treeSelectionFieldModel;
	}

	/** The UI scale the component is shown in. */
	protected com.calnolio.ui_scaling.dto.UIScaleContext uiScaleContext = new com.calnolio.ui_scaling.dto.UIScaleContext();

	/** The UI scale changed: lay out again. */
	public void uiScaleContextChanged(com.calnolio.ui_scaling.dto.UIScaleContext context) {
		this.uiScaleContext = context;
		revalidate();
	}

	private com.calnolio.lisa.application.viewconfig.UserViewConfigSelectionFieldPopupSizeController popupSizeController;

	public void setPopupSizeController(com.calnolio.lisa.application.viewconfig.UserViewConfigSelectionFieldPopupSizeController popupSizeController) {
		this.popupSizeController = popupSizeController;
	}
}
