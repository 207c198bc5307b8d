/*
 * Asks the user whether a changed file should be uploaded to the server, and optionally whether
 * its lock should be released afterwards. showDialog builds the widgets through the private
 * constructor, shows them in a dialog, and then turns the state left behind into one ActionType.
 * The button listeners record which button was pressed in actionType and close the dialog.
 * resolveActionType then combines that choice with the checkbox to give the caller a single
 * answer.
 */
package com.calnolio.sarah.client.tree;

import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;

import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XDialog;

import org.jetbrains.annotations.NotNull;

public final class UploadFileDialogCreator {

	/**
	 * No button ever stores UPLOAD_AND_UNLOCK; it is only produced by resolveActionType from
	 * UPLOAD plus a selected checkbox.
	 */
	public enum ActionType {
		UPLOAD,
		UPLOAD_AND_UNLOCK,
		CANCEL;
	}

	private final MultiLineLabel messageLabel;
	private final LNButton uploadButton;
	private final LNCheckBox unlockCheckBox;
	private final LNButton cancelButton;
	/**
	 * Stays null until a button listener runs, so closing the dialog in any other way leaves it
	 * null.
	 */
	private ActionType actionType;

	private final LNPanel contentPanel;

	@NotNull
	public static ActionType showDialog(final UIContainer owner, final UIContext context, final String fileName, final boolean alreadyUnlocked) {
		final UploadFileDialogCreator dialogCreator = new UploadFileDialogCreator(fileName, alreadyUnlocked);
		DialogBuilder.forSimple(context)
				.owner(owner)
				.title(UIText.DE("Datei wurde ver\u00e4ndert"))
				.content(dialogCreator.contentPanel)
				.centerToScreen()
				.focusedComponentOnShow(dialogCreator.uploadButton)
				.defaultButton(dialogCreator.uploadButton)
				.create()
				.show();

		// Read only after show() has returned, so the value reflects whatever the listeners
		// recorded.
		return dialogCreator.resolveActionType();
	}

	private UploadFileDialogCreator(final String fileName, final boolean alreadyUnlocked) {
		this.messageLabel = new MultiLineLabel();
		this.uploadButton = new LNButton(UIText.DE("Ja, \u00c4nderungen \u00fcbertragen"));
		this.unlockCheckBox = new LNCheckBox(UIText.DE("Dateisperre nach der \u00dcbertragung aufheben"), true);
		this.cancelButton = new LNButton(UIText.DE("Nein, \u00c4nderungen nicht speichern"));

		this.contentPanel = new LNPanel();

		// Runs last because it configures and wires all the fields assigned above.
		buildContent(fileName, alreadyUnlocked);
	}

	private void buildContent(final String fileName, final boolean alreadyUnlocked) {
		messageLabel.setText(UITextBlock.textDE("Die Datei '%1' wurde ge\u00e4ndert.\nSollen die \u00c4nderungen zum Server \u00fcbertragen werden?")
				.param("%1", Text.safeValueOf(fileName))
				.build());

		// Both visibility and selection follow whether the file is still locked, overriding the true given in the
		// constructor. A hidden box is therefore always unselected.
		unlockCheckBox.setVisible(!alreadyUnlocked);
		unlockCheckBox.setSelected(!alreadyUnlocked);

		// actionType is set before commit so that the value is already in place when the dialog
		// closes.
		uploadButton.addActionListener((event) -> {
			this.actionType = ActionType.UPLOAD;
			getDialog().commit();
		});
		cancelButton.addActionListener((event) -> {
			this.actionType = ActionType.CANCEL;
			getDialog().cancel();
		});

		final FormPanel generalPanel = new FormPanel(true);
		final VerticalFormFlowLayout generalLayout = VerticalFormFlowLayout.createDefault(generalPanel);
		generalLayout.addRow(messageLabel);
		generalLayout.addRow(unlockCheckBox);

		final LNPanel buttonPanel = new LNPanel();
		final HorizontalFormFlowLayout buttonLayout = HorizontalFormFlowLayout.createEmbeddedDefault(buttonPanel);
		buttonLayout.addColumn(uploadButton);
		buttonLayout.addColumn(cancelButton);

		final VerticalFormFlowLayout contentLayout = VerticalFormFlowLayout.createDefault(contentPanel);
		contentLayout.addRow(generalPanel);
		// The button row is anchored to the east edge, below the message and checkbox.
		contentLayout.addRow(buttonPanel, FormPanel.EAST);
	}

	@NotNull
	private ActionType resolveActionType() {
		// Example: for a locked file the box starts selected, so pressing upload gives
		// UPLOAD_AND_UNLOCK, and unticking it first gives UPLOAD. For an unlocked file the box is
		// hidden and unselected, so the result is always UPLOAD.
		if (unlockCheckBox.isSelected() && this.actionType == ActionType.UPLOAD) {
			return ActionType.UPLOAD_AND_UNLOCK;
		} else {
			// A null actionType means no button was pressed, which is reported as CANCEL so the
			// result is never null.
			return this.actionType == null ? ActionType.CANCEL : this.actionType;
		}
	}

	@NotNull
	private XDialog getDialog() {
		// Called only from the button listeners, when contentPanel sits inside the dialog built in
		// showDialog; the cast assumes that window is an XDialog.
		return (XDialog) contentPanel.getXWindow();
	}

}
