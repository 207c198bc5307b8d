// Stand-in for the maker's library com.calnolio.lisa.license: a form panel that shows a licence (owner, serial number, type, validity, state, modules).
package com.calnolio.lisa.license;

import java.awt.GridLayout;
import java.util.stream.Collectors;

import javax.swing.JLabel;

import com.calnolio.lisa.license.activation.LicensingState;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import ln.base_data.i18n.UIText;

public class InfoPanel extends FormPanel {

	private final UIContext context;

	public InfoPanel(UIContext context, License license, LicensingState state) {
		super(UIText.DE("Lizenz"), true);
		this.context = context;
		setLayout(new GridLayout(0, 2, 8, 2));
		updateLicense(license, state);
	}

	public UIContext getContext() {
		return context;
	}

	public void updateLicense(License license, LicensingState state) {
		removeAll();
		row("Lizenznehmer:", String.valueOf(license.getLicenseOwner()));
		row("Seriennummer:", String.valueOf(license.getSerialID()));
		row("Lizenzart:", String.valueOf(UILicenseTypeConverter.convert(license.getLicenseType())));
		row("Gültig bis:", license.getValidTo() == null || license.getValidTo().isNIL() ? "unbegrenzt"
				: ln.base_data.locale.DisplayDataFormatContextManager.toDisplayString(license.getValidTo().getDate()));
		row("Status:", state == null ? "" : String.valueOf(state.getUiText()));
		row("Module:", license.getLicenseModules().stream().sorted(new LicenseModuleUIOrderComparator())
				.map(m -> String.valueOf(m.getDisplayName())).collect(Collectors.joining(", ")));
		revalidate();
		repaint();
	}

	private void row(String caption, String value) {
		add(new JLabel(caption));
		add(new JLabel(value));
	}
}
