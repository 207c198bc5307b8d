/*
 * Builds an OK/Cancel dialog for entering a new year element: a name from the base creator, a
 * mnemonic field prefilled with a default, and a combo box of DeviantYear entries that picks the
 * first month. show creates the dialog, displays it and returns its result map. When the map is
 * filled, updateResult writes the name, mnemonic and first month under the keys "name", "mnemonic"
 * and "firstMonthOfYear".
 */
package com.calnolio.sarah.client.period;

import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.time.DeviantYear;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.sarah.client.dialogs.AbstractNewElementOKCancelDialogCreator;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.ui_x.dialog.result.ResultMap;

public class NewDeviantYearDialogCreator extends AbstractNewElementOKCancelDialogCreator {

	private final StringField mnemonicField = new StringField();
	private final ListSelectionField firstMonthField = new ListSelectionField();

	public static ResultMap<String> show(UIContext uiContext) {
		NewDeviantYearDialogCreator dialog = new NewDeviantYearDialogCreator(uiContext);
		return showDialog(uiContext, dialog);
	}

	private NewDeviantYearDialogCreator(UIContext uiContext) {
		// The fields must be initialised after the base constructor, because they are added as
		// rows to the form the base class sets up.
		super(uiContext, UIText.DE("Wirtschaftsjahr"), Symbol.NIL, null, () -> HelpID.create("NewDeviantYearDialog"));
		initFields();
	}

	public String getMnemonic() {
		return mnemonicField.getStringValue();
	}

	@Override
	public String getName() {
		return getNewElementName().stringValue();
	}

	private int getFirstMonthOfYear() {
		// The cast relies on initFields filling the combo model with DeviantYear items; a null
		// selection would fail on the next line.
		DeviantYear selectedItem = (DeviantYear) firstMonthField.getSelectedItem();
		return selectedItem.getFirstMonthOfCalenderYear();
	}

	@Override
	protected void updateResult(ResultMap<String> resultMap) {
		// The base entries are written first, then this dialog's three entries are added.
		super.updateResult(resultMap);

		resultMap.set("name", getName());
		resultMap.set("mnemonic", getMnemonic());
		resultMap.set("firstMonthOfYear", getFirstMonthOfYear());
	}

	private void initFields() {
		// The choices come from DeviantYear.createDeviantYearList; the selected entry's first
		// month of the calendar year becomes the result.
		final DefaultLNComboBoxModel model = new DefaultLNComboBoxModel(DeviantYear.createDeviantYearList());
		firstMonthField.setModel(model);

		// The default mnemonic goes through display formatting before it is placed in the field.
		mnemonicField.setStringValue(DisplayDataFormatContextManager.toDisplayString(UIText.DE("WJ")));

		addLabelWithComponentRow(UIText.DE("Kürzel:"), mnemonicField, FormAlignment.HORIZONTAL_FILL, true);
		addLabelWithComponentRow(UIText.DE("Startmonat:"), firstMonthField, FormAlignment.WEST, true);

	}

}
