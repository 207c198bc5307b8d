// Stand-in for the maker's library com.calnolio.lisa.application: the popup size of a selection field, remembered per key for the session and scaled with the UI.
package com.calnolio.lisa.application.viewconfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.calnolio.lisa.widgets.combobox.DefaultPopupSizeController;
import com.calnolio.ui_scaling.dto.UIScaleContext;

public class UserViewConfigSelectionFieldPopupSizeController extends DefaultPopupSizeController {

	private static final int DEFAULT_WIDTH = 400;
	private static final int DEFAULT_HEIGHT = 250;
	private static final Map<String, int[]> SIZES = new ConcurrentHashMap<>();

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

	/** The remembered size (width, height) for the key. */
	public int[] getPopupSize() {
		return SIZES.getOrDefault(key, new int[] { DEFAULT_WIDTH, DEFAULT_HEIGHT }).clone();
	}

	public void setPopupSize(int width, int height) {
		SIZES.put(key, new int[] { width, height });
	}
}
