// Stand-in for the maker's library com.calnolio.lisa.locale: base of a settings row: its label, its key and a Swing label component.
package com.calnolio.lisa.locale.uilangueandformatting;

import java.awt.Component;

import javax.swing.JLabel;

import com.calnolio.lisa.locale.UILocaleManager;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public abstract class AbstractUILanguageAndFormattingRow implements UILanguageAndFormattingRow {

	private final String key;
	private final JLabel label = new JLabel();

	protected AbstractUILanguageAndFormattingRow(Data<?> label, String key) {
		this.key = key;
		this.label.setText(String.valueOf(label));
	}

	public void setLabel(UIText label) {
		this.label.setText(String.valueOf(label));
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public Component getLabelComponent() {
		return label;
	}

	@Override
	public UILocaleManager.UILocaleSettingID getSettingID() {
		for (UILocaleManager.UILocaleSettingID id : UILocaleManager.UILocaleSettingID.values()) {
			if (id.name().equals(key)) {
				return id;
			}
		}
		return null;
	}
}
