/*
 * Builds and runs a modal OK/Cancel dialog that collects everything needed to create one user
 * account and sends it to the user servlet. The account data covers name, e-mail, activation date,
 * two roles, language and formatting, authentication mode, an optional password and login
 * permissions. A static show method creates an instance, whose constructor lays out all controls.
 * The dialog builder then calls activateAndRun when the dialog is shown and createUser when OK is
 * pressed. createUser validates the input, submits a UserCreationInfo behind a please-wait
 * indicator and, on success, stores the chosen formatting as the last-used view config.
 * getLanguageAndFormattingMap reads that view config back to prefill the next dialog. Whether the
 * password fields and the password-valid-until row exist depends on whether login data is sent by
 * e-mail, and several listeners rely on that same flag.
 */
package com.calnolio.sarah.client.user;

import com.calnolio.identifiable.shared.datamodel.AttributeNode;
import com.calnolio.identifiable.shared.datamodel.FolderTreeDataNode;
import com.calnolio.lisa.application.viewconfig.UserViewConfig;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.help.HelpIDHolder;
import com.calnolio.lisa.help.HelpManager;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.locale.UINegativeNumberFormatWrapper;
import com.calnolio.lisa.locale.uilangueandformatting.UIDateFormatChooserRow;
import com.calnolio.lisa.locale.uilangueandformatting.UILanguageAndFormattingCapable;
import com.calnolio.lisa.locale.uilangueandformatting.UILanguageAndFormattingDialogModel;
import com.calnolio.lisa.locale.uilangueandformatting.UILanguageAndFormattingPanel;
import com.calnolio.lisa.locale.uilangueandformatting.UILanguageAndFormattingRow;
import com.calnolio.lisa.locale.uilangueandformatting.UILanguageChooserRow;
import com.calnolio.lisa.locale.uilangueandformatting.UINegativeNumberFormatChooserRow;
import com.calnolio.lisa.locale.uilangueandformatting.UINumberFormatChooserRow;
import com.calnolio.lisa.locale.uilangueandformatting.UIZoomChooserRow;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.security.PasswordSecurity;
import com.calnolio.lisa.security.SecuredPassword;
import com.calnolio.lisa.security.TransferPassword;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.web.shared.Credentials;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.dialogs.AbstractPasswordDialogCreator;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;
import com.calnolio.lisa.widgets.field.LNFormattedTextField;
import com.calnolio.lisa.widgets.field.LNPasswordField;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.DateTimeFormatRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.misc.uilanguageformatting.ModelLocaleChooserRow;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.UserServlet;
import com.calnolio.user.shared.datamodel.PasswordSecurityConfiguration;
import com.calnolio.user.shared.datamodel.UserType;
import com.calnolio.user.shared.datamodel.role.RoleStore;
import com.calnolio.user.shared.datamodel.role.databaseaccess.DatabaseAccessRole;
import com.calnolio.user.shared.datamodel.role.useradministraton.UserAdministrationRole;
import com.calnolio.user.shared.misc.UserPermissions;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import ln.base_data.Data;
import ln.base_data.constraints.MinMaxDataConstraint;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.time.period.Time;
import ln.base_data.time.period.formats.TimeFormats;
import ln.base_data.time.point.DateTime;
import ln.base_locale.BaseLocaleManager;
import ln.base_locale.UINumberFormat;
import ln.base_util.StringUtil;
import ln.base_util.ThrowableUtil;
import ln.imdb.string.WrongCharacterException;
import ln.mail.MailUtil;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements HelpIDHolder so that the help button added at the end of buildLayout can resolve its
 * page through getHelpID.
 */
public final class NewUserDialogCreator implements HelpIDHolder {

	/**
	 * Root content of the dialog; its window is also the owner of error messages and the target of
	 * packWindow.
	 */
	private final FormPanel formPanel = new FormPanel(true) {
		@Override
		public Dimension getPreferredSize() {
			// The preferred height gets 10 extra pixels on top of the layout's own value.
			Dimension size = super.getPreferredSize();
			size.height += 10;
			return size;
		}
	};

	// password controls ---------------------------------

	private final LNLabel passwordLabel = LNLabel.createMenuLabel(UIText.DE("Kennwort:"), true);
	/**
	 * Assigned only when login data is not sent by e-mail, otherwise it stays null;
	 * onAuthSelectionChanged checks the same flag before touching it.
	 */
	private InnerFormPanel passwordPanel;
	private final LNLabel passwordCaption = LNLabel.createCaption(UIText.DE("Kennwort:"));
	private final LNPasswordField passwordField = new LNPasswordField();
	private final LNLabel repeatPasswordLabel = LNLabel.createCaption(UIText.DE("Kennwort wiederholen:"));
	private final LNPasswordField repeatPasswordField = new LNPasswordField();
	/**
	 * Cleared and hidden whenever the external authentication radio button changes selection to
	 * selected; see the listener in buildLayout.
	 */
	private final LNCheckBox twoFactorCheckBox = new LNCheckBox(UIText.DE(
			"2-Faktor-Authentifizierung aktivieren"), false);

	// user data ---------------------------------

	private final StringField userNameField = new StringField();
	private final StringField emailField = new StringField();
	/**
	 * Accepts DateTime values from the current minute up to DateTime.LAST, both inclusive; it is
	 * built in the constructor because it needs the UI context.
	 */
	private final PanelDataField validFromField;
	/**
	 * Filled only by updateValidUntilLabel, and placed in the layout only when login data is sent
	 * by e-mail.
	 */
	private final LNLabel passwordValidUntilLabel = LNLabel.createEmptyText();
	private final PasswordSecurityConfiguration passwordSecurityConfiguration;
	/**
	 * The new user name.<br>
	 * {@link Name#NIL} until the dialog has been approved by the user.
	 */
	@NotNull
	private Name userName = Name.NIL;

	// authentication destination ---------------------------------

	private final LNRadioButton databaseAuthRadioButton = new LNRadioButton(UIText.DE("Authentifizierung via Kennwort in der Datenbank"));
	private final LNRadioButton externalAuthRadioButton = new LNRadioButton(UIText.DE("Externe Authentifizierung"));
	/**
	 * Read only in createUser, where it is unboxed when the external radio button is selected, so
	 * it must be non-null whenever that option can be chosen.
	 */
	private final Boolean externalAuthEnabled;

	// access permissions ---------------------------------

	private final LNCheckBox richClientCheckBox = new LNCheckBox(UserPermissions.LoginPermissions.LOGIN_RICH_CLIENT_TEXT);
	/**
	 * The four login checkboxes are kept consistent with the selected administration role by
	 * updatePermissionCheckBoxes; createUser requires at least one of them to be ticked.
	 */
	private final LNCheckBox alternativeClientCheckBox = new LNCheckBox(UserPermissions.LoginPermissions.LOGIN_ALTERNATIVE_CLIENT_TEXT);
	private final LNCheckBox restClientCheckBox = new LNCheckBox(UserPermissions.LoginPermissions.LOGIN_REST_TEXT);
	private final LNCheckBox webServiceCheckBox = new LNCheckBox(UserPermissions.LoginPermissions.LOGIN_WEB_SERVICE_CALNOLIO_WEB_CLIENT_TEXT);
	private final UserRoleChooser<UserAdministrationRole> userAdminRoleChooser = new UserRoleChooser<>(
			UIText.DE("Benutzer hat Zugriff auf die Benutzerverwaltung"));
	private final UserRoleChooser<DatabaseAccessRole> databaseAccessRoleChooser = new UserRoleChooser<>(
			UIText.DE("Benutzer hat Zugriff auf das Datenmodell"));

	// language and formatting ---------------------------------

	private UILanguageAndFormattingDialogModel formattingDialogModel;
	private final UILanguageAndFormattingPanel languageAndFormattingPanel;

	// listeners ---------------------------------

	private final PropertyChangeListener packListener;
	private final PropertyChangeListener authSelectionListener;

	private final UIContext uiContext;
	private final UserType userType;
	private final FolderTreeDataNode folderNode;

	/**
	 * Shows the User Dialog. Use this for creating regular users.
	 */
	public static void showDialog(UIContext uiContext, FolderTreeDataNode folderNode, Boolean externalAuthEnabled,
			PasswordSecurityConfiguration passwordSecurityConfiguration,
			String defaultNameSuggestion) {
		// Regular users go through UserServlet.createUser.
		NewUserDialogCreator dialog = new NewUserDialogCreator(uiContext, UserType.USER, folderNode, externalAuthEnabled,
				passwordSecurityConfiguration, defaultNameSuggestion);
		OKCancelDialogBuilder builder = createDialogBuilder(uiContext, dialog);
		builder.create().show();
	}

	/**
	 * Shows the User Dialog. Use this for creating certified professional users.
	 */
	static void showCertifiedProfessionalDialog(UIContext uiContext, FolderTreeDataNode folderNode, Boolean externalAuthEnabled,
			PasswordSecurityConfiguration passwordSecurityConfiguration,
			String defaultNameSuggestion) {
		// Same dialog as showDialog, but createUser sends CALNOLIO_CERTIFIED_PROFESSIONAL users to
		// the dedicated servlet method.
		NewUserDialogCreator certProTestDialogCreator = new NewUserDialogCreator(uiContext, UserType.CALNOLIO_CERTIFIED_PROFESSIONAL,
				folderNode, externalAuthEnabled, passwordSecurityConfiguration, defaultNameSuggestion);
		OKCancelDialogBuilder builder = createDialogBuilder(uiContext, certProTestDialogCreator);
		builder.create().show();
	}

	@NotNull
	private static OKCancelDialogBuilder createDialogBuilder(UIContext uiContext, NewUserDialogCreator dialog) {
		// The Runnable handed to onCommit is run by createUser only after the server call
		// succeeds; each validation or server failure returns without running it.
		OKCancelDialogBuilder builder = DialogBuilder.forOKCancel(uiContext)
				.owner(uiContext.getUiContainer().getXWindowOrNull())
				.title(UIText.DE("Element anlegen"))
				.content(dialog.formPanel)
				.focusedComponentOnShow(dialog.userNameField)
				.onShow(dialog::activateAndRun)
				.onCommit(dialog::createUser);
		return builder;
	}

	/**
	 * Creates a new dialog and pre-selects and initializes the dialog content.
	 */
	private NewUserDialogCreator(UIContext uiContext, UserType userType, FolderTreeDataNode folderNode,
			Boolean externalAuthEnabled, PasswordSecurityConfiguration passwordSecurityConfiguration,
			String defaultNameSuggestion) {
		this.uiContext = uiContext;
		this.userType = userType;
		this.folderNode = folderNode;
		this.externalAuthEnabled = externalAuthEnabled;
		// Both listeners are created before buildLayout, because buildLayout registers them on the
		// radio buttons and activateAndRun uses packListener.
		packListener = event -> packWindow();
		authSelectionListener = this::onAuthSelectionChanged;
		this.passwordSecurityConfiguration = passwordSecurityConfiguration;
		// The constraint makes earlier activation dates invalid: the minimum is the minute the
		// dialog was built, and the maximum is DateTime.LAST.
		UserDefinedDataType dataType = UserDefinedDataType.valueOf(DateTime.TYPE,
				new MinMaxDataConstraint(DateTime.thisMinute(), true, DateTime.LAST, true));
		validFromField = new PanelDataField(uiContext, dataType);
		// defaults
		userAdminRoleChooser.setAvailableRoles(UserAdministrationRole.getRolesToShow(),
				UserAdministrationRole.OBSERVER, UserAdministrationRole.NO_ACCESS);
		// The offered database roles depend on the current license; OBSERVER is then preselected
		// for database access.
		databaseAccessRoleChooser.setAvailableRoles(DatabaseAccessRole.getRolesToShow(SarahAccessBridge.getInstance().getLicense()),
				DatabaseAccessRole.OBSERVER, DatabaseAccessRole.NO_ACCESS);
		databaseAccessRoleChooser.setSelectedRole(DatabaseAccessRole.OBSERVER);

		// Initialization that form the layout:
		languageAndFormattingPanel = new UILanguageAndFormattingPanel(new UILanguageAndFormattingRow[]{new UILanguageChooserRow(),
				new ModelLocaleChooserRow(), new UIDateFormatChooserRow(),
				new UINumberFormatChooserRow(), new UINegativeNumberFormatChooserRow(),
				new UIZoomChooserRow()});
		// Layout for form panel:
		buildLayout();

		// Initialization after the form layout:
		userNameField.setStringValue(defaultNameSuggestion);
	}

	/**
	 * Called once when the dialog is shown; after this, any property change in the formatting
	 * model repacks the window, for example when a chooser row changes the needed size.
	 */
	private void activateAndRun(Runnable onSuccessTask) {
		languageAndFormattingPanel.activate();
		formattingDialogModel.getPropertyChangeFacade().addPropertyChangeListener(packListener);
		onSuccessTask.run();
	}

	@Override
	@Nullable
	public HelpID getHelpID() {
		return HelpID.create("SummaUserGeneralDPSection.User");
	}

	// layout ---------------------------------

	private void buildLayout() {

		// The whole form lives in a scroll pane with a vertical bar shown only as needed. Each
		// section adds a caption in column 0 and its panel in column 1 of the same row, and only
		// the column-1 add advances the row.
		InnerFormPanel userPanel = new InnerFormPanel();
		LNScrollPane scrollPane = LNScrollPane.createForInnerFormPanel(userPanel);
		FormLayout layout = FormLayout.createNoGap(userPanel);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		// The model is prefilled from the last-used view config, and it must exist before init and
		// before the radio button listeners can fire.
		formattingDialogModel = new UILanguageAndFormattingDialogModel(getLanguageAndFormattingMap());
		languageAndFormattingPanel.init(formattingDialogModel);

		// Both radio buttons share one listener; onAuthSelectionChanged reacts only to events from
		// these two sources.
		databaseAuthRadioButton.getPropertyChangeFacade().addPropertyChangeListener("property/selection", this.authSelectionListener);
		externalAuthRadioButton.getPropertyChangeFacade().addPropertyChangeListener("property/selection", this.authSelectionListener);

		int row = 0;
		// user
		layout.add(0, row, LNLabel.createMenuLabel(UIText.DE("Benutzer:"), true), FormAlignment.NORTHWEST);
		layout.add(1, row++, buildUserDataPanel(), FormAlignment.HORIZONTAL_FILL);
		// user roles
		LNLabel userRolesLabel = LNLabel.createMenuLabel(UIText.DE("Benutzerrollen:"), true);
		layout.add(0, row, userRolesLabel, FormAlignment.NORTHWEST);
		layout.add(1, row++, buildRolePanel(), FormAlignment.HORIZONTAL_FILL);
		layout.setVerticalGapBefore(userRolesLabel, FormGap.GAP_BETWEEN_ROWS);
		// language and formatting
		LNLabel languageAndFormattingLabel = LNLabel.createMenuLabel(UIText.DE("Sprache und Formatierung:"), true);
		layout.add(0, row, languageAndFormattingLabel, FormAlignment.NORTHWEST);
		layout.add(1, row++, languageAndFormattingPanel, FormAlignment.HORIZONTAL_FILL);
		layout.setVerticalGapBefore(languageAndFormattingLabel, FormGap.GAP_BETWEEN_ROWS);

		// authentication
		InnerFormPanel authPanel = new InnerFormPanel();
		FormLayout authLayout = FormLayout.createNoGap(authPanel);
		int authRow = 0;
		authLayout.add(0, authRow++, 2, 1, databaseAuthRadioButton);
		authLayout.add(0, authRow++, 2, 1, externalAuthRadioButton);

		authLayout.add(0, authRow++, 2, 1, twoFactorCheckBox);
		// Ticking the box shows a notice that each user with two-factor authentication needs an
		// external authenticator and access to their stored e-mail address; unticking shows
		// nothing.
		twoFactorCheckBox.addActionListener(e -> {
			if (twoFactorCheckBox.isSelected()) {
				// Show information message
				LNOptionPane.showInformationMessage(formPanel, UIText.DE("Benutzer anlegen"),
						UITextBlock.DE("Achtung: Jeder Benutzer, für den das Verfahren der 2-Faktor-Authentifizierung aktiviert ist, benötigt: \n"
								+ "- Einen externen Authenticator (Einmalkennwort-Generator)\n"
								+ "- Zugriff auf die E-Mail-Adresse, die in Planova für ihn hinterlegt ist"));
			}
		});

		// Runs on each selection change of the external radio button. Two-factor is always
		// cleared, and stays visible only while database authentication is chosen, so an external
		// user can never be submitted with two-factor on.
		externalAuthRadioButton.getPropertyChangeFacade().addPropertyChangeListener("property/selection", evt -> {
			twoFactorCheckBox.setSelected(false);
			twoFactorCheckBox.setVisible(!externalAuthRadioButton.isSelected());
		});

		// Grouping makes the two authentication options mutually exclusive.
		LNSwingUtilities.groupRadioButtons(new LNRadioButton[]{databaseAuthRadioButton, externalAuthRadioButton});
		LNLabel authenticationLabel = LNLabel.createMenuLabel(UIText.DE("Authentifizierung:"), true);
		layout.add(0, row, authenticationLabel, FormAlignment.NORTHWEST);
		layout.add(1, row++, authPanel, FormAlignment.HORIZONTAL_FILL);
		layout.setVerticalGapBefore(authenticationLabel, FormGap.GAP_BETWEEN_ROWS);

		// password
		if (!passwordSecurityConfiguration.isSendLoginDataAsEMail()) {
			// Don't show a password panel if no password will be set.
			passwordPanel = buildPasswordPanel();
			layout.add(0, row, passwordLabel, FormAlignment.NORTHWEST);
			layout.add(1, row++, passwordPanel, FormAlignment.HORIZONTAL_FILL);
			layout.setVerticalGapBefore(passwordLabel, FormGap.GAP_BETWEEN_ROWS);
		}
		// Selected after the auth listeners are registered and after passwordPanel has been built,
		// so onAuthSelectionChanged sees a non-null panel when it runs for this initial selection.
		databaseAuthRadioButton.setSelected(true);

		// access capabilities
		InnerFormPanel accessPanel = new InnerFormPanel();
		FormLayout accessPanelLayout = FormLayout.createNoGap(accessPanel);
		int accessRow = 0;
		accessPanelLayout.add(0, accessRow++, 2, 1, richClientCheckBox);
		accessPanelLayout.add(0, accessRow++, 2, 1, alternativeClientCheckBox);
		accessPanelLayout.add(0, accessRow++, 2, 1, restClientCheckBox);
		// The web service checkbox only appears under a web-client license, yet
		// updatePermissionCheckBoxes and createUser still read and set it in every case.
		if (SarahAccessBridge.getInstance().getLicense().isWebClientEnabled()) {
			accessPanelLayout.add(0, accessRow++, 2, 1, webServiceCheckBox);
		}
		// force=true sets every checkbox from the initial administration role, whatever its
		// current state.
		updatePermissionCheckBoxes(true);
		// Later role changes use force=false, so only checkboxes whose grantability differs from
		// their current usable state are reset.
		userAdminRoleChooser.addActionListener(e -> updatePermissionCheckBoxes(false));
		LNLabel accessCapabilitiesLabel = LNLabel.createMenuLabel(UIText.DE("Zugriffsmöglichkeiten:"), true);
		layout.add(0, row, accessCapabilitiesLabel, FormAlignment.NORTHWEST);
		layout.add(1, row++, accessPanel, FormAlignment.HORIZONTAL_FILL);
		layout.setVerticalGapBefore(accessCapabilitiesLabel, FormGap.GAP_BETWEEN_ROWS);
		// end of child controls ---------------------------------------

		layout.setHorizontalGapBefore(1, FormGap.MINOR_GAP);
		layout.addColumnToFillIfSpaceAvailable(1);

		formPanel.add(0, 0, scrollPane, FormAlignment.BOTH_FILL);
		// Adds the help button at column 1, row 0 of the outer form, beside the scroll pane; it
		// resolves its page through getHelpID.
		HelpManager.addNewElementHelpButton(this, uiContext, formPanel.getFormLayout(), formPanel, 1, 0);
	}

	private InnerFormPanel buildPasswordPanel() {
		InnerFormPanel panel = new InnerFormPanel();
		FormLayout passwordPanelLayout = FormLayout.createNoGap(panel);
		int row = 0;
		// Both password fields get the large text field width as their minimum, so the two rows
		// line up.
		passwordField.setMinimumSize(LNFormattedTextField.WIDTH_LARGE_TEXT_FIELD.getPixels(), 0);
		repeatPasswordField.setMinimumSize(LNFormattedTextField.WIDTH_LARGE_TEXT_FIELD.getPixels(), 0);
		passwordPanelLayout.add(0, row, passwordCaption, FormAlignment.LABEL_WEST);
		passwordPanelLayout.add(1, row++, 1, 1, passwordField, FormAlignment.HORIZONTAL_FILL);
		passwordPanelLayout.add(0, row, repeatPasswordLabel, FormAlignment.LABEL_WEST);
		passwordPanelLayout.add(1, row, 1, 1, repeatPasswordField, FormAlignment.HORIZONTAL_FILL);
		passwordPanelLayout.setHorizontalGapBefore(1, FormGap.MINOR_GAP);
		passwordPanelLayout.addColumnToFillIfSpaceAvailable(1);
		return panel;
	}

	private InnerFormPanel buildRolePanel() {
		InnerFormPanel panel = new InnerFormPanel();
		FormLayout roleFormLayout = FormLayout.createNoGap(panel);
		int row = 0;
		// Each role chooser contributes its checkbox in column 0 and its list field in column 1 of
		// one row.
		roleFormLayout.add(0, row, userAdminRoleChooser.getCheckBox());
		roleFormLayout.add(1, row++, userAdminRoleChooser.getListSelectionField(), FormAlignment.HORIZONTAL_FILL);
		roleFormLayout.add(0, row, databaseAccessRoleChooser.getCheckBox());
		roleFormLayout.add(1, row, databaseAccessRoleChooser.getListSelectionField(), FormAlignment.HORIZONTAL_FILL);

		roleFormLayout.setHorizontalGapBefore(1, FormGap.MINOR_GAP);

		roleFormLayout.setHideMode(FormLayout.HideMode.REMOVE_NOTHING);
		return panel;
	}

	@NotNull
	private InnerFormPanel buildUserDataPanel() {
		// The activation date is shown in the medium date style and starts at the current time,
		// which lies inside the field's minimum-this-minute constraint.
		validFromField.addRenderingHint(new DateTimeFormatRenderingHint(false, DateFormat.MEDIUM));
		validFromField.setData(DateTime.now());
		InnerFormPanel userDataPanel = new InnerFormPanel();
		FormLayout userDataPanelLayout = FormLayout.createNoGap(userDataPanel);
		// Layout with optional password valid until label:
		int row = 0;
		userDataPanelLayout.add(0, row, LNLabel.createCaption(UIText.DE("Benutzername:")), FormAlignment.LABEL_WEST);
		userDataPanelLayout.add(1, row++, userNameField, FormAlignment.HORIZONTAL_FILL);
		userDataPanelLayout.add(0, row, LNLabel.createCaption(UIText.DE("E-Mail-Adresse:")), FormAlignment.LABEL_WEST);
		userDataPanelLayout.add(1, row++, emailField, FormAlignment.HORIZONTAL_FILL);
		userDataPanelLayout.add(0, row, LNLabel.createCaption(UIText.DE("Gültig ab:")), FormAlignment.LABEL_WEST);
		userDataPanelLayout.setHorizontalGapBefore(1, FormGap.MINOR_GAP);
		userDataPanelLayout.add(1, row++, validFromField, FormAlignment.HORIZONTAL_FILL);
		userDataPanelLayout.addColumnToFillIfSpaceAvailable(1);
		// When login data is e-mailed, an extra row shows when the generated password expires; it
		// is recomputed whenever the activation date changes and once right away.
		if (passwordSecurityConfiguration.isSendLoginDataAsEMail()) {
			userDataPanelLayout.add(0, row, LNLabel.createCaption(UIText.DE("Kennwort gültig bis:")), FormAlignment.LABEL_WEST);
			userDataPanelLayout.add(1, row, passwordValidUntilLabel , FormAlignment.HORIZONTAL_FILL);
			validFromField.addPropertyChangeListener(evt -> {
				updateValidUntilLabel();
			});
			updateValidUntilLabel();
		}
		return userDataPanel;
	}

	private void packWindow() {
		// Deferred with invokeLater so the pack runs after the current event has been handled and
		// the layout reflects the new state.
		SwingUtilities.invokeLater(() -> formPanel.getXWindow().pack());
	}

	/**
	 * Keeps the login checkboxes in line with the selected administration role; the assertion
	 * relies on the chooser always having a selection.
	 */
	private void updatePermissionCheckBoxes(boolean force) {
		final UserAdministrationRole userAdministrationRole = userAdminRoleChooser.getSelectedRole();
		assert userAdministrationRole != null;
		// A master administrator always gets rich client, locked on, and web service preselected;
		// alternative and REST are unticked but can still be changed.
		if (userAdministrationRole.isMaster()) {
			richClientCheckBox.setUsable(false);
			alternativeClientCheckBox.setUsable(true);
			restClientCheckBox.setUsable(true);
			webServiceCheckBox.setUsable(true);
			richClientCheckBox.setSelected(true);
			alternativeClientCheckBox.setSelected(false);
			restClientCheckBox.setSelected(false);
			webServiceCheckBox.setSelected(true);
		}
		else {
			// check what permissions are allowed to be granted to the new user
			boolean canGrantRichClient = com.calnolio.permission.SecurityManager.current()
					.canGrantPermission(UserPermissions.LoginPermissions.LoginRichClientPermission);
			boolean canGrantAlternativeClient = com.calnolio.permission.SecurityManager.current()
					.canGrantPermission(UserPermissions.LoginPermissions.LoginAlternativeClientPermission);
			boolean canGrantREST = com.calnolio.permission.SecurityManager.current()
					.canGrantPermission(UserPermissions.LoginPermissions.LoginRESTClientPermission);
			boolean canGrantWebService = com.calnolio.permission.SecurityManager.current()
					.canGrantPermission(UserPermissions.LoginPermissions.LoginWebServiceCalnoLioWebClientPermission);
			// A checkbox is reset only when forced or when its usable state differs from what may
			// be granted. Example: after switching from master to a non-master role, rich client
			// was unusable; if it can be granted, it becomes usable and ticked. An alternative
			// checkbox already usable and grantable keeps the user's choice.
			if (force || richClientCheckBox.isUsable() != canGrantRichClient) {
				richClientCheckBox.setUsable(canGrantRichClient);
				richClientCheckBox.setSelected(canGrantRichClient);
			}
			if (force || alternativeClientCheckBox.isUsable() != canGrantAlternativeClient) {
				alternativeClientCheckBox.setUsable(canGrantAlternativeClient);
				alternativeClientCheckBox.setSelected(false);
			}
			if (force || restClientCheckBox.isUsable() != canGrantREST) {
				restClientCheckBox.setUsable(canGrantREST);
				restClientCheckBox.setSelected(false);
			}
			if (force || webServiceCheckBox.isUsable() != canGrantWebService) {
				webServiceCheckBox.setUsable(canGrantWebService);
				webServiceCheckBox.setSelected(true);
			}
		}
	}

	private void createUser(Runnable onSuccessTask) {
		SecuredPassword password = null;
		// A password is read only for database authentication without e-mailed login data; in
		// every other case password stays null and is sent as null.
		if (databaseAuthRadioButton.isSelected() && !passwordSecurityConfiguration.isSendLoginDataAsEMail()) {
			try {
				// checkNewPassword gets the dialog window and both entries; a false result aborts
				// creation and leaves the dialog open.
				if (!AbstractPasswordDialogCreator.checkNewPassword(passwordField.getCompatiblePassword(),
						repeatPasswordField.getCompatiblePassword(), formPanel.getXWindow())) {
					return;
				}
				else {
					password = PasswordSecurity.secure(passwordField.getCompatiblePassword());
				}
			}
			catch (WrongCharacterException e) {
				LNOptionPane.showErrorMessage(formPanel.getXWindow(), UIText.DE("Benutzer anlegen"), e.getMessageData());
				return;
			}
		}
		// Rejects a user with no login channel at all; this check runs before the name is
		// validated.
		if (!richClientCheckBox.isSelected() && !alternativeClientCheckBox.isSelected() && !restClientCheckBox.isSelected() && !webServiceCheckBox.isSelected()) {
			LNOptionPane.showErrorMessage(formPanel.getXWindow(), UIText.DE("Benutzer anlegen"), UIText.DE("Es muss mindestens eine Zugriffsmöglichkeit aktiviert werden!"));
			return;
		}
		try {
			// userName is assigned here, before the server call, and is also used in the
			// please-wait text; an invalid name throws WrongCharacterException and aborts.
			userName = Credentials.makeValidName(userNameField.getStringValue());
		}
		catch (WrongCharacterException e) {
			LNOptionPane.showErrorMessage(formPanel.getXWindow(), UIText.DE("Benutzer anlegen"), e.getMessageData());
			return;
		}
		String email = emailField.getStringValue();
		// an e-mail address is required if login data or two-factor codes have to be sent to it
		boolean isCompulsorilyUserName = passwordSecurityConfiguration.isSendLoginDataAsEMail()
				|| twoFactorCheckBox.isSelected()
				|| (externalAuthRadioButton.isSelected() && externalAuthEnabled);
		if (StringUtil.isEmpty(email) && isCompulsorilyUserName || !StringUtil.isEmpty(email) && !MailUtil.isValidMailAddress(email)) {
			LNOptionPane.showErrorMessage(formPanel.getXWindow(), UIText.DE("Benutzer anlegen"),
					UIText.iif(email.isEmpty())
							.thenDE("Es muss eine gültige E-Mail-Adresse angegeben werden!")
							.otherwise("'%1' ist keine gültige E-Mail-Adresse. Bitte überprüfen Sie Ihre Eingabe!")
							.param("%1", Text.safeValueOf(email))
							.build());
			return;
		}
		// The global node stands for no specific model locale and is sent and stored as null;
		// getLanguageAndFormattingMap turns a stored null back into the global node.
		AttributeNode modelLocale = (AttributeNode) formattingDialogModel.get("modelLocaleKey");
		if (modelLocale == AttributeNode.GLOBAL_NODE) {
			modelLocale = null;
		}
		UILanguageAndFormattingCapable uiLanguageAndFormattingContainer = formattingDialogModel.createUILanguageAndFormattingContainer();
		// The builder is filled on the calling thread, but build() runs inside the please-wait
		// task.
		UserServlet.UserCreationInfo.Builder userCreationInfoBuilder = new UserServlet.UserCreationInfo.Builder()
			.setUserName(userName)
			.setPassword((TransferPassword) password)
			.setExternalAuthenticationSelected(externalAuthRadioButton.isSelected())
			.setUserRoleStore(buildRoleStore())
			.setRichClientSelected(richClientCheckBox.isSelected())
			.setOlapClientSelected(alternativeClientCheckBox.isSelected())
			.setRestClientSelected(restClientCheckBox.isSelected())
			.setWebServiceCalnoLioWebSelected(webServiceCheckBox.isSelected())
			.setModelLocaleAttributeNodeOID(modelLocale == null ? null : modelLocale.getObjectID())
			.setUiLanguageAndFormattingContainer(uiLanguageAndFormattingContainer)
			.setActiveAt(((DateTime) validFromField.getData()).toUTC())
			.setEMail(email)
			.setUseTwoFactorAuthentication(twoFactorCheckBox.isSelected());
		try {
			// userType picks the servlet method: certified professional users go to the dedicated
			// call, all others to createUser; both place the user in folderNode.
			PleaseWaitFactory.showIfNecessary(uiContext, UIText.textDE("Der Benutzer '%1' wird angelegt...").param("%1", userName).build(), () -> {
				if (userType == UserType.CALNOLIO_CERTIFIED_PROFESSIONAL) {
					ServletAccess.get(UserServlet.class)
							.createCalnoLioCertifiedProfessionalUser(userCreationInfoBuilder.build(), folderNode.getObjectID());
				}
				else {
					ServletAccess.get(UserServlet.class)
							.createUser(userCreationInfoBuilder.build(), folderNode.getObjectID());
				}
				return null;
			});
			// Reached only when the server call succeeded: the choices become the last-used
			// defaults, the panel is deactivated and the pack listener removed before the dialog
			// is allowed to close.
			saveViewConfig(uiLanguageAndFormattingContainer, modelLocale);
			languageAndFormattingPanel.deactivate();
			formattingDialogModel.getPropertyChangeFacade().removePropertyChangeListener(packListener);
			onSuccessTask.run();
		}
		catch (ExecutionException e) {
			Throwable cause = ThrowableUtil.getCause(e);
			if (cause instanceof ServerAccessException) {
				ServerAccessUIUtil.showErrorMessage(uiContext, (ServerAccessException) cause);
			}
			else {
				LNExceptionDialogCreator.newDialog(uiContext)
						.withTitle(UIText.DE("Benutzer anlegen"))
						.withMessage(LNException.getMessageDataFrom(cause))
						.withThrowable(cause)
						.show();
			}
		}
	}

	private RoleStore buildRoleStore() {
		// The two selected roles go to the server together as one RoleStore.
		return new RoleStore(userAdminRoleChooser.getSelectedRole(), databaseAccessRoleChooser.getSelectedRole());
	}

	/**
	 * Stores the formatting choices of a successfully created user so the next dialog opens with
	 * them preselected; a null model locale means global.
	 */
	private void saveViewConfig(UILanguageAndFormattingCapable uiLanguageAndFormattingContainer, AttributeNode modelLocale) {
		final UserViewConfig userViewConfig = UIController.getInstance().getUserViewConfig();
		userViewConfig.setLastUsedModelLocale(modelLocale);
		userViewConfig.setLastUsedUIDateFormat(uiLanguageAndFormattingContainer.getUIDateFormat());
		userViewConfig.setLastUsedUILanguage(uiLanguageAndFormattingContainer.getUILanguageTag());
		userViewConfig.setLastUsedUINumberFormat(uiLanguageAndFormattingContainer.getUINumberFormat());
		userViewConfig.setLastUsedUINegativeNumberFormat(uiLanguageAndFormattingContainer.getUINegativeNumberFormat());
		userViewConfig.setLastUsedUIFontSize(uiLanguageAndFormattingContainer.getUIFontSize());
	}

	private Map<String, Object> getLanguageAndFormattingMap() {
		// Starts from the current UI language and formatting and overrides each entry with its
		// last-used value when one exists; the model locale entry is always set, falling back to
		// the global node.
		Map<String, Object> map = UILocaleManager.getInstance().getUILanguageAndFormattingAsMap();
		final UserViewConfig userViewConfig = UIController.getInstance().getUserViewConfig();
		if (userViewConfig.getLastUsedUILanguage() != null) {
			map.put("UILanguageChooserKey", userViewConfig.getLastUsedUILanguage());
		}
		map.put("modelLocaleKey", userViewConfig.getLastUsedModelLocale() != null ? userViewConfig.getLastUsedModelLocale() : AttributeNode.GLOBAL_NODE);
		if (userViewConfig.getLastUsedUIDateFormat() != null) {
			map.put("UIDateFormatChooserKey", userViewConfig.getLastUsedUIDateFormat());
		}
		if (userViewConfig.getLastUsedUIFontSize() != null) {
			map.put("UIZoomChooserKey", userViewConfig.getLastUsedUIFontSize());
		}
		if (userViewConfig.getLastUsedUINumberFormat() != null) {
			map.put("UINumberFormatChooserKey", userViewConfig.getLastUsedUINumberFormat());
		}
		// The negative number format is paired with whatever number format is in the map at this
		// point, so the last-used number format must be put before this step to take effect.
		if (userViewConfig.getLastUsedUINegativeNumberFormat() != null) {
			map.put("UINegativeNumberFormatChooserKey",
					new UINegativeNumberFormatWrapper(userViewConfig.getLastUsedUINegativeNumberFormat(),
							(UINumberFormat)map.get("UINumberFormatChooserKey")));
		}
		return map;
	}

	private void updateValidUntilLabel() {
		final Data validUntilData = validFromField.getData();
		// Any value that is not a DateTime, such as an empty field, leaves the label unchanged.
		if (validUntilData instanceof DateTime) {
			// The expiry is the activation time plus the configured login-data validity duration,
			// passed as the first of three Time components with the other two zero. It is shown as
			// the locale's date followed by hours and minutes.
			final DateTime localValidUntil = ((DateTime) validUntilData).add(Time.valueOf(passwordSecurityConfiguration.getCreateNewUserLoginDataValidDuration(), 0, 0));
			final String dateStringLocal = BaseLocaleManager.getDataFormatContext().format(localValidUntil.getDate()).stringValue()
					+ " " + TimeFormats.HH_MM.format(localValidUntil.getTimeOfDay()).encode();
			passwordValidUntilLabel.setText(Text.valueOf(dateStringLocal));
		}
	}

	private void onAuthSelectionChanged(PropertyChangeEvent event) {
		// show or hide the password fields accordingly
		if (!passwordSecurityConfiguration.isSendLoginDataAsEMail()
				&& (event.getSource() == externalAuthRadioButton || event.getSource() == databaseAuthRadioButton)) {
			// Password caption and fields are hidden while external authentication is selected and
			// shown again for database authentication.
			passwordPanel.setVisible(!externalAuthRadioButton.isSelected());
			passwordLabel.setVisible(!externalAuthRadioButton.isSelected());
		}
	}

}
