// Stand-in for the maker's library com.calnolio.lisa.locale: the user action that opens the language-and-formatting dialog for the given rows.
package com.calnolio.lisa.locale.uilangueandformatting;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.AbstractUserAction;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class ChangeUILanguageAndFormattingAction extends AbstractUserAction {

	private final List<UILocaleManager.UILocaleSetting> settings;
	@SuppressWarnings("rawtypes")
	private final Consumer<Map<UILocaleManager.UILocaleSettingID, Data>> onConfirm;

	@SuppressWarnings("rawtypes")
	public ChangeUILanguageAndFormattingAction(UIContext uiContext, List<UILocaleManager.UILocaleSetting> settings,
			Consumer<Map<UILocaleManager.UILocaleSettingID, Data>> onConfirm) {
		super(uiContext, UIText.DE("Sprache und Formate..."));
		this.settings = new ArrayList<>(settings);
		this.onConfirm = onConfirm;
	}

	@Override
	protected void doExecute(ActionEvent e) {
		List<UILanguageAndFormattingRow> rows = new ArrayList<>();
		for (UILocaleManager.UILocaleSetting s : settings) {
			if (s instanceof UILanguageAndFormattingRow) {
				rows.add((UILanguageAndFormattingRow) s);
			}
		}
		UILanguageAndFormattingDialogCreator.showDialog(getUIContext(), UILocaleManager.getInstance().getUILanguageAndFormattingAsMap(),
				UIText.DE("Bitte wählen Sie Sprache und Formate:"), onConfirm, rows.toArray(new UILanguageAndFormattingRow[0]));
	}
}
