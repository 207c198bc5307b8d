/*
 * Adds two check boxes for model manager settings to the inherited status section: one turns off
 * the database version check and one forces a fallback after the next software update. They are
 * created and placed in the constructor, bound to model keys in initDPSection and enabled or
 * disabled together with the inherited components.
 */
package com.calnolio.sarah.admin.database;

import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.sarah.admin.StatusDPSection;

import ln.base_data.i18n.UIText;

/**
 * This detail panel section controls model manager specific settings.
 * 
 * 
 */
public class DatabaseManagerStatusDPSection extends StatusDPSection {

	// Gui components that are relevant for this component
	private PanelCheckBox checkModelVersionBox;
	private PanelCheckBox forceFallbackBox;

	/**
	 * Instances this component.
	 */
	public DatabaseManagerStatusDPSection() {
		super();

		checkModelVersionBox = new PanelCheckBox(UIText.DE("Überprüfung der Datenbankversion deaktivieren (nur gültig, bis der Server neu gestartet oder angehalten wird)"));

		forceFallbackBox = new PanelCheckBox(UIText.DE("Fallback nach dem nächsten Software-Update erzwingen (nur für Testzwecke verwenden)"));

		addToMainPanelBottom(checkModelVersionBox);
		addToMainPanelBottom(forceFallbackBox);

	}

	/** @see AbstractDPSection#initDPSection() */
	@Override
	public void initDPSection() {

		super.initDPSection();

		// These keys must match the keys that DatabaseManagerStatusDPSectionModel loads and
		// commits.
		checkModelVersionBox.setModelAndKey(model, "checkModelVersion");
		forceFallbackBox.setModelAndKey(model, "forceFallbackAfterSwUpdate");

	}

	/**
	 * @see com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDPSection#setUsableComponents(boolean)
	 */
	@Override
	public void setUsableComponents(boolean usable) {
		super.setUsableComponents(usable);
		// Both boxes follow the same usable state as the inherited components.
		checkModelVersionBox.setUsable(usable);
		forceFallbackBox.setUsable(usable);
	}

	/** @see com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDPSection#getDPSectionModelClass() */
	@Override
	public Class getDPSectionModelClass() {
		return DatabaseManagerStatusDPSectionModel.class;
	}

}
