// Stand-in for the maker's library com.calnolio.lisa.application: the popup size controller of a selection field: keeps its key and UI scale; the popup keeps the default size of 400 x 250.
package com.calnolio.lisa.application.viewconfig;

import com.calnolio.lisa.widgets.combobox.DefaultPopupSizeController;
import com.calnolio.ui_scaling.dto.UIScaleContext;

public class UserViewConfigSelectionFieldPopupSizeController extends DefaultPopupSizeController {

	private static final int DEFAULT_WIDTH = 400;
	private static final int DEFAULT_HEIGHT = 250;

	private final String key;
	private UIScaleContext scaleContext;

	public UserViewConfigSelectionFieldPopupSizeController(String key, UIScaleContext scaleContext) {
		super(DEFAULT_WIDTH, DEFAULT_HEIGHT);
		this.key = key;
		this.scaleContext = scaleContext;
	}

	public String getKey() {
		return key;
	}

	public void uiScaleContextChanged(UIScaleContext scaleContext) {
		this.scaleContext = scaleContext;
	}

	public UIScaleContext getUIScaleContext() {
		return scaleContext;
	}
}
