/*
 * Asks the user for the confirmation code that was sent after an e-mail address change. showDialog
 * creates a private instance whose field initializers build the code field and form panel before
 * the constructor lays out the info text, caption and field. It then shows an OK/Cancel dialog
 * with that panel and returns the entered code, or null on cancel.
 */
package com.calnolio.sarah.client.user;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.awt.Dimension;

import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;

import org.jetbrains.annotations.Nullable;

public final class EMailVerificationDialogCreator {

	/**
	 * Pixel size used for the info label, both as its minimum and maximum width and as its maximum
	 * height.
	 */
	private final static int dialogWidth = 400;

	public static @Nullable String showDialog(UIContext context) {
		EMailVerificationDialogCreator instance = new EMailVerificationDialogCreator();

		XOKCancelDialog dialog = OKCancelDialogBuilder.forOKCancel(context).owner(context.getXWindow()).title(UIText.DE("E-Mail-Adresse ändern"))
				.content(instance.formPanel).okayButtonText(UIText.DE("E-Mail-Adresse ändern")).create();
		dialog.show();
		// Cancel yields null, so callers can tell it apart from an empty code string returned
		// after OK.
		if (dialog.isCanceled()) {
			return null;
		}

		return instance.confirmationCodeField.getStringValue();
	}

	private final StringField confirmationCodeField = new StringField();
	private final FormPanel formPanel = new FormPanel(true);

	private EMailVerificationDialogCreator() {
		MultiLineLabel infoLabel = new MultiLineLabel(UITextBlock.DE("Sie haben Ihre E-Mail-Adresse geändert. Es wurde eine E-Mail mit einem "
				+ "Bestätigungscode an Ihre neue E-Mail-Adresse gesendet. Bitte tragen Sie den Bestätigungscode ein und  bestätigen Sie mit \"E-Mail-Adresse ändern\". "
				+ "Ihre E-Mail-Adresse wird erst nach der Eingabe des Bestätigungscodes aktiviert. Sollten Sie keine E-Mail erhalten, kontrollieren Sie bitte Ihre "
				+ "Angaben und prüfen in Ihrem Spam-Ordner, ob die Nachricht ggf. herausgefiltert wurde. Bei technischen Problemen wenden Sie sich bitte an Ihren "
				+ "Administrator."));
		// Row 0 holds the info text spanning both columns; row 1 puts the caption in column 0 and
		// the horizontally stretching code field in column 1.
		formPanel.add(0, 0, 2, 1, infoLabel, FormAlignment.BOTH_FILL);
		formPanel.add(0, 1, 1, 1, LNLabel.createText(UIText.DE("Bestätigungscode:")), FormAlignment.LABEL_WEST);
		formPanel.add(1, 1, 1, 1, confirmationCodeField, FormAlignment.HORIZONTAL_FILL);

		// Minimum and maximum width are both dialogWidth, which pins the label's width, while its
		// height is capped at the same value.
		infoLabel.setMinimumSize(new Dimension(dialogWidth, 0));
		infoLabel.setMaximumSize(new Dimension(dialogWidth, dialogWidth));
	}

}
