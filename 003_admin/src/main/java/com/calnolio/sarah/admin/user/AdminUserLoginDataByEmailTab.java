/*
 * Edits whether login data is sent by e-mail and, when it is, how long confirmation codes and
 * new-user login data stay valid, all through keys of the password-security model. The constructor
 * binds the widgets, builds the layout, sets the initial visibility and then listens to three
 * model keys. Each change to one of them refreshes visibility. A change to the checkbox also
 * repacks the window, because it shows or hides the whole duration block. A red warning inside
 * that block appears when the model reports no configured SMTP server.
 */
package com.calnolio.sarah.admin.user;

import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelNaturalFormattedNumberField;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.field.LNFormattedTextField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.beans.PropertyChangeListener;
import java.util.Optional;

import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_util.Util;
import ln.ui_x.XWindow;

import org.jetbrains.annotations.NotNull;

public class AdminUserLoginDataByEmailTab extends FormPanel {

	private static final UITextBlock noEmailServerText = UITextBlock.DE("Es ist kein E-Mail-Server für den ExampleSoft.Financial"
			+ " OLAP Server konfiguriert.\n"
			+ "Solange 'Zugangsdaten per E-Mail senden' gewählt und kein E-Mail-Server konfiguriert ist, sind folgende Aktionen nicht möglich:\n"
			+ "- Es können keine Benutzer angelegt werden.\n"
			+ "- Es können keine Zugangsdaten per E-Mail gesendet werden.\n"
			+ "- Benutzer können ihre Zugangsdaten nicht erneut anfordern.\n"
			+ "Konfigurieren Sie einen E-Mail-Server im ExampleSoft.Server Administrator, um diese Funktion zu verwenden!");

	/**
	 * This model is shared with the caller, and every field of this tab reads and writes it.
	 */
	private final AdminPasswordSecurityPanelModel passwordSecurityModel;
	private final PanelCheckBox sendLoginDataByEmailCheckBox = new PanelCheckBox(UIText.DE("Zugangsdaten per E-Mail senden"));
	/**
	 * Accepts whole numbers from 1 up to Long.MAX_VALUE; the caption below gives the unit as
	 * minutes.
	 */
	private final PanelNaturalFormattedNumberField confirmationCodeDurationField = new PanelNaturalFormattedNumberField(
		LNFormattedTextField.WIDTH_SMALL_NUMBER_FIELD, 1.0, Long.MAX_VALUE);
	/**
	 * Same range as the field above, but the caption below gives the unit as hours.
	 */
	private final PanelNaturalFormattedNumberField newUserLoginDataDurationField = new PanelNaturalFormattedNumberField(
		LNFormattedTextField.WIDTH_SMALL_NUMBER_FIELD, 1.0, Long.MAX_VALUE);
	private final MultiLineLabel noEmailServerWarning = new MultiLineLabel(noEmailServerText);
	private InnerFormPanel forgotLoginDataPanel;

	public AdminUserLoginDataByEmailTab(AdminPasswordSecurityPanelModel passwordSecurityModel, @NotNull UIContext context) {
		// This tab has no title of its own.
		super(UIText.NIL, true);
		this.passwordSecurityModel = passwordSecurityModel;
		sendLoginDataByEmailCheckBox.setModelAndKey(this.passwordSecurityModel, "forgotLoginDataAllowed");
		this.confirmationCodeDurationField.setModelAndKey(this.passwordSecurityModel, "forgotLoginDataConfirmationCodeValidDuration");
		this.newUserLoginDataDurationField.setModelAndKey(this.passwordSecurityModel, "createNewUserLoginDataValidDuration");
		// createLayout creates forgotLoginDataPanel, and updateVisibility dereferences it, so
		// swapping these two calls would throw a NullPointerException.
		createLayout();
		updateVisibility();

		// The window is looked up at event time and may still be absent, in which case no repack
		// happens.
		final PropertyChangeListener listener = event -> {
			updateVisibility();
			if (Util.equals(event.getPropertyName(), "forgotLoginDataAllowed")) {
				// The visible content changed, so the window is packed again.
				Optional.ofNullable(getXWindowOrNull()).ifPresent(XWindow::pack);
			}
		};
		this.passwordSecurityModel.getPropertyChangeFacade().addPropertyChangeListener("forgotLoginDataAllowed", listener);
		this.passwordSecurityModel.getPropertyChangeFacade().addPropertyChangeListener("forgotLoginDataConfirmationCodeValidDuration", listener);
		this.passwordSecurityModel.getPropertyChangeFacade().addPropertyChangeListener("createNewUserLoginDataValidDuration", listener);
	}

	/**
	 * Both casts unbox, so the model must hold non-null Booleans for these keys. The warning sits
	 * inside forgotLoginDataPanel, so it shows only when the checkbox is set and no server is
	 * configured. For example, true and false shows both; false and false shows neither.
	 * "smtpServerConfigurated" is not listened to, so it is read only at construction and on
	 * changes to the three listened keys.
	 */
	private void updateVisibility() {
		forgotLoginDataPanel.setVisible((Boolean) passwordSecurityModel.get("forgotLoginDataAllowed"));
		noEmailServerWarning.setVisible(!(Boolean)passwordSecurityModel.get("smtpServerConfigurated"));
	}

	private void createLayout() {
		noEmailServerWarning.setForeground(LookAndFeel.COLOR_FOREGROUND_RED);
		noEmailServerWarning.setFakePreferredSize(true, false);
		forgotLoginDataPanel = new InnerFormPanel();
		// Column 0 holds headings and captions, column 1 the duration fields. The warning spans
		// both columns in row 4.
		FormLayout layout = FormLayout.createEmbeddedDefault(forgotLoginDataPanel);
		layout.add(0, 0, new LNLabel(UIText.DE("Zugangsdaten vergessen")));
		layout.add(0, 1, LNLabel.createCaption(UIText.DE("Gültigkeitsdauer des Bestätigungscodes in Minuten:")), FormAlignment.LABEL_WEST);
		layout.add(1, 1, confirmationCodeDurationField, FormLayout.WEST);
		layout.add(0, 2, new LNLabel(UIText.DE("Neue Benutzer anlegen")));
		layout.add(0, 3, LNLabel.createCaption(UIText.DE("Gültigkeitsdauer der Zugangsdaten in Stunden:")), FormAlignment.LABEL_WEST);
		layout.add(1, 3, newUserLoginDataDurationField, FormLayout.WEST);
		layout.add(0, 4, 2, 1, noEmailServerWarning, FormAlignment.HORIZONTAL_FILL);
		layout.add(0, 5, new LNPanel(), FormAlignment.HORIZONTAL_FILL);
		// Column 1 takes any spare width, so the fields stay next to their captions.
		layout.addColumnToFillIfSpaceAvailable(1);

		// The outer form has just two rows: the checkbox, then the inner panel whose visibility it
		// controls.
		add(0, 0, sendLoginDataByEmailCheckBox);
		add(0, 1, forgotLoginDataPanel, FormLayout.HORIZONTAL_FILL);
		addColToFillIfSpaceAvailable(forgotLoginDataPanel);
	}
}
