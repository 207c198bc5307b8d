// Stand-in for the maker's library com.calnolio.lisa.widgets.combobox: a selection field whose choices come from a tree model.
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

	public void setTreeSelectionFieldModel(TreeSelectionFieldModel model) {
		this.treeSelectionFieldModel = model;
	}

	private AdditionalSelectionHandler additionalSelectionHandler;
	private final java.util.List<java.util.function.Function<Object, Object>> displayValueExtractors = new java.util.ArrayList<>();
	private final java.util.List<javax.swing.event.CellEditorListener> cellEditorListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

	/** The shown text of an item passes through the extractors in turn. */
	public void addDisplayValueExtractor(java.util.function.Function<Object, Object> extractor) {
		if (displayValueExtractors.isEmpty()) {
			setRenderer(new javax.swing.DefaultListCellRenderer() {
				@Override
				public java.awt.Component getListCellRendererComponent(javax.swing.JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
					Object shown = value;
					for (java.util.function.Function<Object, Object> f : displayValueExtractors) {
						shown = f.apply(shown);
					}
					return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
				}
			});
		}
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
