// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: a localizable name field bound to a value of a panel model.
package com.calnolio.lisa.panelwidgets;

import com.calnolio.lisa.locale.Localizable;
import com.calnolio.lisa.ui.UIContext;

public class LocalizablePanelNameField extends LocalizableNameField implements Localizable {

	public LocalizablePanelNameField(UIContext context, PanelModel model, String key) {
		super(new AbstractLocalizableFieldModel<Object>(model, key) {
		}, context);
	}

	@Override
	public void localeChanged() {
		activate();
	}
}
