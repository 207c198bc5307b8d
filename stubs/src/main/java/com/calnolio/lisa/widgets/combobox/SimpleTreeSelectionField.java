// Stand-in for the maker's library com.calnolio.lisa.widgets.combobox: a selection field (combo box) over a tree: the children of its root node are offered when the popup opens, or the items given to initSelectionField; the root itself is never offered.
package com.calnolio.lisa.widgets.combobox;

public class SimpleTreeSelectionField extends TreeSelectionField {

	private com.calnolio.identifiable.shared.datamodel.TreeDataNode rootNode;

	/** Whether initSelectionField gave the items; then the root's children are not offered. */
	private boolean itemsGiven;

	/** A field whose root is only named; its items come from initSelectionField. */
	public SimpleTreeSelectionField(Object validator, String rootName, boolean rootVisible) {
	}

	public SimpleTreeSelectionField(Object validator, ln.base_data.i18n.UIName rootName, boolean rootVisible) {
	}

	public SimpleTreeSelectionField(Object validator, com.calnolio.identifiable.shared.datamodel.TreeDataNode rootNode, boolean rootVisible) {
		this.rootNode = rootNode;
	}

	/** A field over a node of a tree table; its items come from initSelectionField and show as the format model's cell formats give them. */
	public SimpleTreeSelectionField(Object validator, com.calnolio.lisa.widgets.treetable.FormatableNode rootNode, boolean rootVisible, Object formatModel) {
		javax.swing.ListCellRenderer<Object> renderer = getRenderer();
		setRenderer((list, value, index, selected, focus) -> {
			com.calnolio.lisa.widgets.table.LNCellFormat format = value == null || !(formatModel instanceof com.calnolio.lisa.widgets.treetable.LNTreeTableFormatModel) ? null
					: ((com.calnolio.lisa.widgets.treetable.LNTreeTableFormatModel) formatModel).getCellFormat(value, 0, selected);
			return renderer.getListCellRendererComponent(list, format == null ? value : format.getCellContentFormatter().toString(value), index, selected, focus);
		});
	}

	/** Offers the root's children as they are now, keeping the selection if it is still among them. */
	@Override
	protected void fillPopup() {
		if (rootNode == null || itemsGiven) {
			return;
		}
		Object selected = getSelectedItem();
		fill(rootNode.getChildren());
		if (selected != null && rootNode.getChildren().contains(selected)) {
			setSelectedItem(selected);
		}
	}

	/** Offers the given items for selection, in their order. */
	public void initSelectionField(java.util.Collection<?> items) {
		itemsGiven = true;
		fill(items);
	}

	private void fill(java.util.Collection<?> items) {
		removeAllItems();
		for (Object item : items) {
			addItem(item);
		}
	}

	private com.calnolio.lisa.widgets.combobox.DefaultPopupSizeController popupSizeController;

	public void setPopupSizeController(com.calnolio.lisa.widgets.combobox.DefaultPopupSizeController popupSizeController) {
		this.popupSizeController = popupSizeController;
	}
}
