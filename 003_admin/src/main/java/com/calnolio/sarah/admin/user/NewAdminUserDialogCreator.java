/*
 * Builds an OK/Cancel dialog that creates a server administrator account inside a given folder
 * node. showDialog constructs the creator, which lays out the form and pre-fills the user name.
 * createDialogBuilder then puts the form panel into the dialog, focuses the name field and
 * registers createUser as the commit handler. On commit, createUser checks and encodes the
 * password only when login data is not sent by e-mail, turns the field text into a valid name, and
 * sends a creation request to the admin user servlet through the please-wait helper. closeDialog
 * is run only after that request succeeds; every failure path shows a message and returns without
 * it.
 */
package com.calnolio.sarah.admin.user;

import com.calnolio.identifiable.shared.datamodel.FolderTreeDataNode;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.help.HelpIDHolder;
import com.calnolio.lisa.help.HelpManager;
import com.calnolio.lisa.security.EncodedPassword;
import com.calnolio.lisa.security.PasswordCredential;
import com.calnolio.lisa.security.PasswordEncoder;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.web.shared.Credentials;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.dialogs.AbstractPasswordDialogCreator;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;
import com.calnolio.lisa.widgets.field.LNFormattedTextField;
import com.calnolio.lisa.widgets.field.LNPasswordField;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.admin.AdminUserServlet;
import com.calnolio.user.shared.datamodel.PasswordSecurityConfiguration;
import com.calnolio.user.shared.datamodel.UserType;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.swing.ScrollPaneConstants;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Name;
import ln.base_util.ThrowableUtil;
import ln.imdb.string.WrongCharacterException;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the widgets and state of one dialog instance, and implements HelpIDHolder so that the help
 * button added in buildLayout can look up getHelpID on this object.
 */
public class NewAdminUserDialogCreator implements HelpIDHolder {
	private final UIContext context;
	private final FolderTreeDataNode folderNode;

	/**
	 * Decides whether passwords are entered here at all: when login data is sent by e-mail,
	 * buildLayout adds no password rows and createUser neither reads nor checks the password
	 * fields.
	 */
	private final PasswordSecurityConfiguration passwordConfiguration;

	//@formatter:off
	@SuppressWarnings("serial")
	private final FormPanel formPanel = new FormPanel(true) {
		// Adds 10 pixels to the computed preferred height, so a layout that asks for 200 px
		// reports 210 px.
		@Override
		public Dimension getPreferredSize() {
			Dimension d = super.getPreferredSize();
			d.height += 10;
			return d;
		}
	};
	//@formatter:on

	private final LNLabel passwordLabel = LNLabel.createCaption(UIText.DE("Kennwort:"));
	private final LNPasswordField passwordField = new LNPasswordField();
	private final LNLabel repeatPasswordLabel = LNLabel.createCaption(UIText
			.DE("Kennwort wiederholen:"));
	private final LNPasswordField repeatPasswordField = new LNPasswordField();
	private final LNCheckBox twoFactorCheckBox = new LNCheckBox(
			UIText.DE("2-Faktor-Authentifizierung aktivieren"), false);
	private final StringField userNameField = new StringField();
	private final StringField emailField = new StringField();

	/**
	 * Assigned by createUser from the validated name field; it stays Name.NIL until a commit gets
	 * past name validation.
	 */
	private @NotNull Name userName = Name.NIL;

	/**
	 * The userName argument only pre-fills the editable field, so the name sent to the server is
	 * whatever the field holds when OK is pressed.
	 */
	public static void showDialog(UIContext context,
			FolderTreeDataNode folderNode,
			PasswordSecurityConfiguration passwordConfiguration, String userName) {
		NewAdminUserDialogCreator newFolder = new NewAdminUserDialogCreator(context,
				UserType.USER, folderNode, passwordConfiguration, userName);
		XOKCancelDialog newFolderDialog = createDialogBuilder(context, newFolder).create();
		newFolderDialog.show();
	}

	@Override
	@Nullable
	public HelpID getHelpID() {
		return HelpID.create("AdminUserGeneralDPSection.User");
	}

	/**
	 * Rows 0 to 2 always hold type, user name and e-mail, rows 3 and 4 only exist when passwords
	 * are typed in, and the check box on row 5 spans both columns.
	 */
	private void buildLayout() {
		InnerFormPanel embeddedPanel = new InnerFormPanel();
		LNScrollPane scrollPane = LNScrollPane.createForInnerFormPanel(embeddedPanel);
		FormLayout layout = FormLayout.createEmbeddedDefault(embeddedPanel);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		layout.add(0, 0, LNLabel.createCaption(UIText.DE("Typ:")), FormAlignment.LABEL_WEST);
		layout.add(
				1,
				0,
				LNLabel.createOuterHeadline(UIText.DE("Server Administrator")),
				FormAlignment.HORIZONTAL_FILL);
		layout.add(0, 1, LNLabel.createCaption(UIText.DE("Benutzername:")),
				FormAlignment.LABEL_WEST);
		layout.add(1, 1, userNameField, FormAlignment.HORIZONTAL_FILL);
		layout.add(0, 2, LNLabel.createCaption(UIText.DE("E-Mail-Adresse:")),
				FormAlignment.LABEL_WEST);
		layout.add(1, 2, emailField, FormAlignment.HORIZONTAL_FILL);

		if (!passwordConfiguration.isSendLoginDataAsEMail()) {
			// Gives both password fields the large text field width as their minimum, with a
			// minimum height of 0.
			passwordField.setMinimumSize(LNFormattedTextField.WIDTH_LARGE_TEXT_FIELD.getPixels(),
					0);
			repeatPasswordField.setMinimumSize(
					LNFormattedTextField.WIDTH_LARGE_TEXT_FIELD.getPixels(), 0);
			layout.add(0, 3, passwordLabel, FormAlignment.LABEL_WEST);
			layout.add(1, 3, 1, 1, passwordField, FormAlignment.HORIZONTAL_FILL);
			layout.add(0, 4, repeatPasswordLabel, FormAlignment.LABEL_WEST);
			layout.add(1, 4, 1, 1, repeatPasswordField, FormAlignment.HORIZONTAL_FILL);
		}
		// Shows the information notice only when the box becomes selected; clearing it shows
		// nothing.
		twoFactorCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (twoFactorCheckBox.isSelected()) {
					LNOptionPane
							.showInformationMessage(
									formPanel,
									UIText.DE("Benutzer anlegen"),
									UITextBlock.DE("Achtung: Jeder Benutzer, für den das Verfahren der 2-Faktor-Authentifizierung"
											+ " aktiviert ist, benötigt: \n"
											+ "- Einen externen Authenticator (Einmalkennwort-Generator)\n"
											+ "- Zugriff auf die E-Mail-Adresse, die in Finlytix für ihn hinterlegt ist"));
				}
			}
		});
		layout.add(0, 5, 2, 1, twoFactorCheckBox, FormAlignment.BOTH_FILL);
		formPanel.add(0, 0, scrollPane, FormAlignment.BOTH_FILL);
		// Places the help button in column 1, row 0 of the outer form panel, beside the scroll
		// pane in column 0.
		HelpManager.addNewElementHelpButton(this, context, formPanel.getFormLayout(), formPanel, 1,
				0);
	}

	/**
	 * The fields are assigned before buildLayout because it reads passwordConfiguration and passes
	 * context to the help button.
	 */
	private NewAdminUserDialogCreator(UIContext context, UserType userType,
			FolderTreeDataNode folderNode,
			PasswordSecurityConfiguration passwordConfiguration, String userName) {
		this.context = context;
		this.folderNode = folderNode;
		this.passwordConfiguration = passwordConfiguration;
		buildLayout();
		userNameField.setStringValue(userName);
	}

	private void onShow(Runnable closeDialog) {
		closeDialog.run();
	}

	/**
	 * Runs as the commit handler, and every early return leaves the dialog open because
	 * closeDialog is not called.
	 */
	private void createUser(Runnable closeDialog) {
		EncodedPassword password = null;
		if (!passwordConfiguration.isSendLoginDataAsEMail()) {
			try {
				// A false result from the shared password check ends the commit here, before
				// anything is encoded or sent.
				if (!AbstractPasswordDialogCreator.checkNewPassword(
						passwordField.getCompatiblePassword(),
						repeatPasswordField.getCompatiblePassword(), formPanel.getXWindow())) {
					return;
				}
				// Only the first field is encoded, and only after the check has accepted both
				// entries.
				password = PasswordEncoder.encode(passwordField
						.getCompatiblePassword());
			} catch (WrongCharacterException e) {
				LNOptionPane.showErrorMessage(formPanel.getXWindow(),
						UIText.DE("Benutzer anlegen"), e.getMessageData());
				return;
			}
		}

		try {
			// The name is validated after the password, so a password error is reported first and
			// the name is never checked in that case.
			userName = Credentials.makeValidName(userNameField.getStringValue());
		} catch (WrongCharacterException e) {
			LNOptionPane.showErrorMessage(formPanel.getXWindow(),
					UIText.DE("Server Administrator anlegen"), e.getMessageData());
			return;
		}

		final AdminUserServlet.UserCreationInfo.Builder builder = new AdminUserServlet.UserCreationInfo.Builder();
		builder.setUserName(userName);
		builder.setEmail(emailField.getStringValue());
		// password is still null here when login data is sent by e-mail, so the request then
		// carries no password.
		builder.setPassword((PasswordCredential) password);
		builder.setUseTwoFactorAuthentication(twoFactorCheckBox.isSelected());

		// The servlet call is deferred into a Callable so the please-wait helper can run it;
		// builder.build() is also evaluated only inside it.
		Callable<Void> callable = () -> {
			AdminUserServlet servlet = ServletAccess.get(AdminUserServlet.class);
			servlet.executeCreateUser(builder.build(), folderNode.getObjectID());
			return null;
		};

		try {
			PleaseWaitFactory.showIfNecessary(context, UIText
					.textDE("Der Benutzer '%1' wird angelegt...").param("%1", userName).build(),
					callable);
			closeDialog.run();
		} catch (ExecutionException e) {
			// Unwraps the ExecutionException; server access failures get their own message
			// display, and any other cause goes to the generic exception dialog with its throwable
			// attached.
			Throwable cause = ThrowableUtil.getCause(e);
			if (cause instanceof ServerAccessException) {
				ServerAccessUIUtil.showErrorMessage(context, (ServerAccessException) cause);
			} else {
				LNExceptionDialogCreator.newDialog(context).withTitle(UIText.DE("Benutzer anlegen"))
						.withMessage(LNException.getMessageDataFrom(cause)).withThrowable(cause)
						.show();
			}
		}
	}

	@NotNull
	private static OKCancelDialogBuilder createDialogBuilder(UIContext context,
			NewAdminUserDialogCreator newFolder) {
		// The owner may be null when the UI container has no window, and it is passed on
		// unchanged.
		XWindow owner = context.getUiContainer().getXWindowOrNull();
		return DialogBuilder.forOKCancel(context).owner(owner).title(UIText.DE("Element anlegen"))
				.content(newFolder.formPanel).focusedComponentOnShow(newFolder.userNameField)
				.onShow(newFolder::onShow).onCommit(newFolder::createUser);
	}

}
