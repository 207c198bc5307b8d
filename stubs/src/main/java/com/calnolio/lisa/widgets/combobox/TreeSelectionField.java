// Stand-in for the maker's library com.calnolio.lisa.widgets.combobox: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.combobox;

public class TreeSelectionField extends javax.swing.JComboBox<Object> {

	private TreeSelectionFieldModel treeSelectionFieldModel;

	private boolean expandAllOnPopupShow;

	public void activate() {
	}

	public void deactivate() {
	}

	public com.calnolio.ui_scaling.dto.UIScaleContext getUIScaleContext() {
		return null;
	}

	public void setExpandAllOnPopupShow(boolean a) {
		this.expandAllOnPopupShow = a;
	}

	public void setTreeSelectionFieldModel(TreeSelectionFieldModel a) {
		this.treeSelectionFieldModel = a;
	}

	private com.calnolio.lisa.application.viewconfig.UserViewConfigSelectionFieldPopupSizeController popupSizeController;

	public Object setPopupSizeController(com.calnolio.lisa.application.viewconfig.UserViewConfigSelectionFieldPopupSizeController a) {
		this.popupSizeController = a;
		return null;
	}
}
