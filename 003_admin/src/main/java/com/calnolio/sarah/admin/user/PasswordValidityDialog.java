/*
 * Asks whether a new password should be generated and sent for a user, and lets the operator set
 * how many hours that password stays valid. showDialog builds the panel from the quoted user name
 * and default hours, then shows an OK/Cancel dialog. After show returns, it yields an empty result
 * if the dialog was canceled, otherwise the number in the hours field.
 */
package com.calnolio.sarah.admin.user;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.NaturalFormattedNumber;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.field.NaturalFormattedNumberField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;

import java.util.OptionalInt;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;

/**
 * A dialog in which, besides the standard message, the user can set the time in hours, in which the last
 * generated password is valid.
 */
final class PasswordValidityDialog {
	private final UIText message;
	/**
	 * Not final because buildLayout creates it; getValidityHours depends on buildLayout having run
	 * in the constructor.
	 */
	private NaturalFormattedNumberField validityField;
	private final LNPanel panel = new LNPanel();

	private PasswordValidityDialog(int hours, String quotationUserName) {
		message = UIText
				.textDE(
						"Soll für den Benutzer '%1' ein neues Kennwort generiert und versendet werden?")
				.param("%1", Text.safeValueOf(quotationUserName)).build();
		buildLayout(hours);
	}

	public static OptionalInt showDialog(UIContext context, int defaultHours,
			String quotationUserName) {
		PasswordValidityDialog dialog = new PasswordValidityDialog(defaultHours, quotationUserName);
		XOKCancelDialog d = OKCancelDialogBuilder.forOKCancel(context).owner(context)
				.content(dialog.panel).title(UIText.DE("Kennwort senden"))
				.okayButtonText(UIText.DE("Neues Kennwort senden")).create();
		d.show();
		// Cancel gives OptionalInt.empty(); OK with the default 24 left unchanged gives
		// OptionalInt.of(24).
		return d.isCanceled() ? OptionalInt.empty() : OptionalInt.of(dialog.getValidityHours());
	}

	private int getValidityHours() {
		// Truncates the field's number to an int.
		return validityField.getFormattedNumber().intValue();
	}

	private void buildLayout(int defaultHours) {
		FormPanel formPanel = new FormPanel(true);
		formPanel.add(0, 0, LNLabel.createText(message), FormPanel.HORIZONTAL_FILL);
		InnerFormPanel validityPeriodPanel = new InnerFormPanel();
		// The field starts at defaultHours and is bounded from 0 to Integer.MAX_VALUE, so the int
		// conversion in getValidityHours stays in range.
		validityField = new NaturalFormattedNumberField(new NaturalFormattedNumber(defaultHours,
				true), 0.0, Integer.MAX_VALUE, false);
		HorizontalFormFlowLayout fl = HorizontalFormFlowLayout
				.createEmbeddedDefault(validityPeriodPanel);
		fl.addColumn(LNLabel.createCaption(UIText.DE("Gültigkeitsdauer des Kennwortes in Stunden:")),
				FormAlignment.LABEL_WEST);
		fl.addColumn(validityField);
		formPanel.add(0, 1, validityPeriodPanel, FormPanel.HORIZONTAL_FILL);
		FormLayout mainLayout = FormLayout.createEmbeddedDefault(panel);
		mainLayout.add(0, 0, formPanel, FormLayout.BOTH_FILL);
		// Column 0 and row 0 take any spare space, and row 0 may also be crunched when space is
		// short.
		mainLayout.addColumnToFillIfSpaceAvailable(0);
		mainLayout.addRowToFillIfSpaceAvailable(0);
		mainLayout.setRowToCrunchIfNecessary(0, 0);
	}
}
