// Stand-in for the maker's library com.calnolio.lisa.widgets.combobox: a field to pick one value from a list (a combo box); usable = enabled.
package com.calnolio.lisa.widgets.combobox;

import javax.swing.JComboBox;

import com.calnolio.lisa.widgets.Usable;

import ln.ui_x.XComponent;

public class SelectionField extends LNComboBox implements Usable, XComponent {

	private final com.calnolio.ui_scaling.dto.UIScaleContext uiScaleContext = new com.calnolio.ui_scaling.dto.UIScaleContext();
	private DefaultPopupSizeController popupSizeController;

	public com.calnolio.ui_scaling.dto.UIScaleContext getUIScaleContext() {
		return uiScaleContext;
	}

	/** Decides the size of the field's popup list. */
	public void setPopupSizeController(DefaultPopupSizeController popupSizeController) {
		this.popupSizeController = popupSizeController;
	}

	@Override
	public void setUsable(boolean usable) {
		setEnabled(usable);
	}

	@Override
	public boolean isUsable() {
		return isEnabled();
	}
}
