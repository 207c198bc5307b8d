// Stand-in for the maker's library com.calnolio.lisa.locale: one row (label and chooser) of the language-and-formatting settings; its value lives in a panel model under its key.
package com.calnolio.lisa.locale.uilangueandformatting;

import java.awt.Component;

import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.panelwidgets.PanelModel;

public interface UILanguageAndFormattingRow extends UILocaleManager.UILocaleSetting {

	String getKey();

	Component getLabelComponent();

	Component getSelectionComponent();

	void init(PanelModel model);

	void activate();

	void deactivate();

	void setUsable(boolean usable);

	boolean isUsable();
}
