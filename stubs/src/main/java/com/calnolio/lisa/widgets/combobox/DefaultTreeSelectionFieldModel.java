// Stand-in for the maker's library com.calnolio.lisa.widgets.combobox: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.combobox;

public class DefaultTreeSelectionFieldModel  {

	private com.calnolio.lisa.widgets.combobox.TreeSelectionValidator selectionValidator;

	private com.calnolio.lisa.selection.SelectionModel objectSelectionDelegate;

	public DefaultTreeSelectionFieldModel(Object a, Object b, Object c, boolean d) {
	}

	public DefaultTreeSelectionFieldModel(Object a, Object b, com.calnolio.lisa.widgets.treetable.NodeFormatModel c, Object d, boolean e) {
	}

	public void setObjectSelectionDelegate(com.calnolio.lisa.selection.SelectionModel a) {
		this.objectSelectionDelegate = a;
	}

	public void setObjectSelectionDelegate(java.awt.Component a, String b) {
	}

	public void setObjectSelectionDelegate(com.calnolio.lisa.panelwidgets.PanelModel a, String b) {
	}

	public void setSelectionValidator(com.calnolio.lisa.widgets.combobox.TreeSelectionValidator a) {
		this.selectionValidator = a;
	}
}
