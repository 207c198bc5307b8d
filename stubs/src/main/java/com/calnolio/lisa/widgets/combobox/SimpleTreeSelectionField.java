// Stand-in for the maker's library com.calnolio.lisa.widgets.combobox: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.combobox;

public class SimpleTreeSelectionField extends TreeSelectionField {

	public SimpleTreeSelectionField(Object a, String b, boolean c) {
	}

	public SimpleTreeSelectionField(Object a, ln.base_data.i18n.UIName b, boolean c) {
	}

	public SimpleTreeSelectionField(Object a, com.calnolio.identifiable.shared.datamodel.TreeDataNode b, boolean c) {
	}

	public SimpleTreeSelectionField(Object a, com.calnolio.lisa.widgets.treetable.FormatableNode b, boolean c, Object d) {
	}

	/** Offers the given items for selection, in their order. */
	public void initSelectionField(java.util.Collection<?> items) {
		removeAllItems();
		for (Object item : items) {
			addItem(item);
		}
	}

	private com.calnolio.lisa.widgets.combobox.DefaultPopupSizeController popupSizeController;

	public void setPopupSizeController(com.calnolio.lisa.widgets.combobox.DefaultPopupSizeController a) {
		this.popupSizeController = a;
	}
}
