// Stand-in for the maker's library com.calnolio.lisa.widgets.dialogs: a dialog to enter (and repeat) a password; the subclass checks and keeps it on OK.
package com.calnolio.lisa.widgets.dialogs;

import java.awt.Component;
import java.util.Arrays;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.field.LNPasswordField;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.imdb.string.WrongCharacterException;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.GenericResult;

public abstract class AbstractPasswordDialogCreator {

	protected static final UIText CHANGE_PASSWORD_STRING = UIText.DE("Kennwort ändern");
	protected static final UIText PASSWORD_WAS_CHANGED_STRING = UIText.DE("Das Kennwort wurde geändert.");

	protected final UIContext uiContext;
	protected final Data<?> title;
	protected final FormPanel formPanel = new FormPanel();
	protected final LNPasswordField passwordField = new LNPasswordField();
	protected final LNPasswordField reenterPasswordField = new LNPasswordField();
	protected final LNLabel passwordLabel = LNLabel.createCaption(UIText.DE("Neues Kennwort:"));
	protected final LNLabel reenterPasswordLabel = LNLabel.createCaption(UIText.DE("Kennwort wiederholen:"));
	private final boolean reentry;
	private Component focusedComponentOnShow;
	private Object password;

	protected AbstractPasswordDialogCreator(UIContext uiContext, Data<?> title, boolean reentry) {
		this.uiContext = uiContext;
		this.title = title;
		this.reentry = reentry;
	}

	protected void initUI() {
	}

	/** Checks the input and keeps the password; false keeps the dialog open. */
	protected abstract boolean handleOK() throws WrongCharacterException;

	public void onCancel(Runnable canceller) {
		canceller.run();
	}

	protected void setFocusedComponentOnShow(Component component) {
		this.focusedComponentOnShow = component;
	}

	protected void setPassword(Object password) {
		this.password = password;
	}

	protected Object getPassword() {
		return password;
	}

	/** Shows the dialog modally; the result holds the password the creator kept. */
	@SuppressWarnings("unchecked")
	public static <T> GenericResult<T> showDialog(UIContext uiContext, AbstractPasswordDialogCreator creator) {
		XOKCancelDialog dialog = DialogBuilder.<Object>forOKCancel(uiContext).title(creator.title).content(creator.formPanel)
				.focusedComponentOnShow(creator.focusedComponentOnShow != null ? creator.focusedComponentOnShow : creator.passwordField)
				.onCommit(close -> {
					try {
						if (creator.handleOK()) {
							close.run();
						}
					} catch (WrongCharacterException e) {
						// the password rules tell what is wrong
						LNOptionPane.showErrorMessage(uiContext == null ? null : uiContext.getXWindow(), creator.title,
								e.getMessage() == null || e.getMessage().isEmpty() ? UIText.DE("Das Kennwort enthält ungültige Zeichen.") : e.getMessageData());
					}
				}).onCancel(creator::onCancel).create();
		dialog.setVisible(true);
		return new GenericResult<>(dialog.isCanceled(), (T) creator.password);
	}

	/** True if both entries are equal and not empty; else the user is told so. */
	public static boolean checkNewPassword(char[] password, char[] reentered, XWindow owner) {
		if (password == null || password.length == 0) {
			LNOptionPane.showErrorMessage(owner, UIText.DE("Kennwort"), UIText.DE("Bitte geben Sie ein Kennwort ein."));
			return false;
		}
		return checkReentryDefaultMessage(password, reentered, owner);
	}

	public static boolean checkReentryDefaultMessage(char[] password, char[] reentered, XWindow owner) {
		if (!Arrays.equals(password, reentered)) {
			LNOptionPane.showErrorMessage(owner, UIText.DE("Kennwort"), UIText.DE("Die Kennwörter stimmen nicht überein."));
			return false;
		}
		return true;
	}
}
