// Stand-in for the maker's library com.calnolio.user: a user of the server: login name, type, roles, contact data, login data, permissions, validity, view settings, welcome page, and the values of its detail panel.
package com.calnolio.user.database.model;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.calnolio.identifiable.database.model.DefaultIdentifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.locale.UIDateFormat;
import com.calnolio.lisa.locale.UILanguageTag;
import com.calnolio.lisa.locale.UILocaleManager.UILocaleSettingID;
import com.calnolio.lisa.locale.uilangueandformatting.ApplicationConfigUILanguageAndFormattingHolder;
import com.calnolio.lisa.security.HashedPassword;
import com.calnolio.lisa.security.PasswordHash;
import com.calnolio.lisa.web.shared.Credentials;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.user.database.eventsource.eventlayer.UserMetaDataService;
import com.calnolio.user.server.DatabaseAccessType;
import com.calnolio.user.shared.datamodel.UserType;
import com.calnolio.user.shared.datamodel.role.RoleStore;
import com.calnolio.user.shared.misc.SessionUser;
import com.calnolio.user.shared.misc.UserPermissions.LoginPermissions;
import com.calnolio.user.shared.permission.PermissionContainer;
import com.calnolio.user.shared.permission.UserPermissionStore;

import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.UTC;
import ln.base_locale.UINegativeNumberFormat;
import ln.base_locale.UINumberFormat;
import ln.mail.MailRecipient;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class User extends PermissionHolder implements com.calnolio.identifiable.server.model.PanelDataProvider,
		com.calnolio.changeevent.database.model.ChangeEventOwner {

	private final IdentifiableView creator;
	private UserType userType = UserType.USER;
	private RoleStore roleStore;
	private UserAuthentication authenticationDelegate;
	private final UserContactDetailsDelegate contactDetailsDelegate = new UserContactDetailsDelegate();
	private ModelLocaleHolder modelLocale;
	private ApplicationConfigUILanguageAndFormattingHolder uiLanguageAndFormatting;
	private boolean activated = true;
	private boolean blocked;
	private String blockReason = "";
	private UTC activeAt;
	private UTC lastLoginTime;
	private String confirmationCode;
	/** Epoch milliseconds when the confirmation code was last set; 0 while none is set. */
	private long confirmationCodeLastSetTime;
	private int failedLoginAttempts;
	private final String anonymousUserId = java.util.UUID.randomUUID().toString();
	private final Map<String, Object> appFrameViewConfig = new HashMap<>();
	private final Map<String, Object> userViewConfig = new HashMap<>();
	private FavoriteFolder favoriteRootFolder;
	private DefaultIdentifiable welcomeMediaDocumentLock;
	private com.calnolio.lisa.doc.html.MediaDocument welcomeMediaDocument;
	private boolean observer;
	/** The end of the user's validity (UTC.NIL: no end). */
	private UTC expiryDate = UTC.NIL;
	private com.calnolio.permission.GrantablePermissionStore grantablePermissionStore;
	private final java.util.List<String> bagKeys = new java.util.ArrayList<>();

	public User(IdentifiableView creator, Name userName, UserType userType, PasswordHash password,
			boolean externalAuthentication, RoleStore roleStore, boolean richClient, boolean olapClient, boolean restClient,
			boolean webServiceClient, ModelLocaleHolder modelLocale,
			com.calnolio.lisa.locale.uilangueandformatting.UILanguageAndFormattingCapable uiLanguageAndFormatting, String email, boolean twoFactor,
			UTC activeAt) {
		super((NameData) userName);
		this.creator = creator;
		this.userType = userType;
		this.roleStore = roleStore;
		this.authenticationDelegate = new UserAuthentication(password, externalAuthentication);
		this.authenticationDelegate.user = this;
		this.authenticationDelegate.setUseTwoFactorAuthentication(twoFactor);
		this.modelLocale = modelLocale;
		this.uiLanguageAndFormatting = uiLanguageAndFormatting == null || uiLanguageAndFormatting instanceof ApplicationConfigUILanguageAndFormattingHolder
				? (ApplicationConfigUILanguageAndFormattingHolder) uiLanguageAndFormatting
				: new ApplicationConfigUILanguageAndFormattingHolder(uiLanguageAndFormatting.getUILanguageTag(), uiLanguageAndFormatting.getUIDateFormat(),
						uiLanguageAndFormatting.getUINumberFormat(), uiLanguageAndFormatting.getUINegativeNumberFormat(), uiLanguageAndFormatting.getUIFontSize());
		this.activeAt = activeAt;
		contactDetailsDelegate.setEMail(email == null ? "" : email);
		if (richClient) {
			getPermissions().add(LoginPermissions.LoginRichClientPermission);
		}
		if (olapClient) {
			getPermissions().add(LoginPermissions.LoginAlternativeClientPermission);
		}
		if (restClient) {
			getPermissions().add(LoginPermissions.LoginRESTClientPermission);
		}
		if (webServiceClient) {
			getPermissions().add(LoginPermissions.LoginWebServiceCalnoLioWebClientPermission);
		}
		com.calnolio.changeevent.database.model.ChangeEventService.get().create(this, 1005);
	}

	/** A user's change events are listed under the category USER (SarahChangeEventKeys.CategoryID). */
	@Override
	public short getChangeEventCategoryID() {
		return 12;
	}

	/**
	 * A user read back from its XML element (attributes oid, name, email, type; those that
	 * {@link #getXMLElementForSystemDB()} writes: password digest and salt, activation mail sent, roles, permissions, UI language and formats).
	 */
	public User(LNElement element) {
		super(element);
		this.creator = null;
		// Without a UILanguageAndFormatting child the user gets the default ones, as a new user does.
		this.uiLanguageAndFormatting = new ApplicationConfigUILanguageAndFormattingHolder(com.calnolio.lisa.locale.UILocale.getDefaultUILocale());
		if (element.getChild("UILanguageAndFormatting") != null) {
			uiLanguageAndFormatting.initByLNElement(element.getChild("UILanguageAndFormatting"));
		}
		LNElement passwordElement = element.getChild("Password");
		this.authenticationDelegate = new UserAuthentication(passwordElement == null ? null
				: new HashedPassword(XMLUtil.getByteArray(passwordElement, "passwordDigest"), XMLUtil.getByteArray(passwordElement, "passwordSalt")), false);
		authenticationDelegate.user = this;
		authenticationDelegate.setPasswordExpired(Boolean.parseBoolean(element.getAttribute("passwordExpired")));
		if (element.getAttribute("passwordSetTime") != null) {
			authenticationDelegate.passwordSetTime = Long.parseLong(element.getAttribute("passwordSetTime"));
		}
		authenticationDelegate.activationMailSent = Boolean.parseBoolean(element.getAttribute("activationMailSent"));
		authenticationDelegate.readOldPasswords(element);
		authenticationDelegate.setUseTwoFactorAuthentication(Boolean.parseBoolean(element.getAttribute("useAuthenticator")));
		authenticationDelegate.setTwoFactorAuthenticationSecret(element.getAttribute("authenticatorSecret"));
		if (element.getAttribute("email") != null) {
			contactDetailsDelegate.setEMail(element.getAttribute("email"));
		}
		if (element.getAttribute("type") != null) {
			userType = UserType.valueOf(element.getAttribute("type"));
		}
		if (element.getAttribute("databaseAccessRole") != null) {
			roleStore = new RoleStore(
					com.calnolio.user.shared.datamodel.role.useradministraton.UserAdministrationRole.valueOf(element.getAttribute("userAdministrationRole")),
					com.calnolio.user.shared.datamodel.role.databaseaccess.DatabaseAccessRole.valueOf(element.getAttribute("databaseAccessRole")));
		}
		for (LNElement permission : element.getChildren("Permission")) {
			getPermissions().add(ln.base_data.permission.Permission.createPermission(false, permission.getAttribute("value"),
					permission.getAttribute("category")));
		}
	}

	/** The user as XML, as the XML constructor reads it back. */
	LNElement getXMLElementForSystemDB() {
		LNElement element = getLNXMLElement("User");
		element.setAttribute("type", userType.name());
		element.setAttribute("email", contactDetailsDelegate.getEMail());
		element.setAttribute("useAuthenticator", Boolean.toString(authenticationDelegate.usesAuthenticator()));
		if (authenticationDelegate.getTwoFactorAuthenticationSecret() != null) {
			element.setAttribute("authenticatorSecret", authenticationDelegate.getTwoFactorAuthenticationSecret());
		}
		PasswordHash passwordHash = authenticationDelegate.getPasswordHash();
		if (passwordHash != null) {
			LNElement passwordElement = new LNElement("Password");
			passwordElement.setAttribute("passwordDigest", XMLUtil.toString(passwordHash.getHash()));
			passwordElement.setAttribute("passwordSalt", XMLUtil.toString(authenticationDelegate.getSalt()));
			element.addChild(passwordElement);
		}
		authenticationDelegate.writeOldPasswords(element);
		if (uiLanguageAndFormatting != null) {
			element.addChild(uiLanguageAndFormatting.getLNElement("UILanguageAndFormatting"));
		}
		element.setAttribute("passwordExpired", String.valueOf(authenticationDelegate.isPasswordExpired()));
		element.setAttribute("passwordSetTime", String.valueOf(authenticationDelegate.passwordSetTime));
		element.setAttribute("activationMailSent", String.valueOf(authenticationDelegate.isActivationMailSent()));
		if (roleStore != null) {
			element.setAttribute("userAdministrationRole", roleStore.getUserAdministrationRole().name());
			element.setAttribute("databaseAccessRole", roleStore.getDatabaseAccessRole().name());
		}
		for (ln.base_data.permission.Permission permission : getPermissions()) {
			LNElement permissionElement = new LNElement("Permission");
			permissionElement.setAttribute("category", permission.getPermissionCategory());
			permissionElement.setAttribute("value", permission.getValue());
			element.addChild(permissionElement);
		}
		return element;
	}

	public UserType getUserType() {
		return userType;
	}

	public boolean isUser() {
		return userType == UserType.USER;
	}

	public RoleStore getRoleStore() {
		return roleStore;
	}

	public UserAuthentication getAuthenticationDelegate() {
		return authenticationDelegate;
	}

	public UserContactDetailsDelegate getContactDetailsDelegate() {
		return contactDetailsDelegate;
	}

	/** Not blocked, and now within the validity (from activeAt, up to the expiry date if one is set). */
	public boolean isActivated() {
		return activated && !blocked && (activeAt == null || !activeAt.isAfter(UTC.now()))
				&& (expiryDate == null || expiryDate.isNIL() || expiryDate.isAfter(UTC.now()));
	}

	public void blockPermanently(String reason) {
		blocked = true;
		blockReason = reason == null ? "" : reason;
		scheduleModelEditEvent();
	}

	boolean isBlocked() {
		return blocked;
	}

	String getBlockReason() {
		return blockReason;
	}

	public void unblock() {
		blocked = false;
		failedLoginAttempts = 0;
		scheduleModelEditEvent();
	}

	public void failedLoginAttemptOccurred(String userName) {
		failedLoginAttempts++;
	}

	/**
	 * Checks that the user may log in this way, that the password is right and not expired (a server user's when it is
	 * marked so or past the password rules, a database user's past the date of its meta data: login data sent for some
	 * hours), and, with two-factor authentication, the code.
	 */
	public void authorize(DatabaseAccessType accessType, Credentials.PasswordCredentials credentials)
			throws LNAuthenticateException {
		if (!isActivated()) {
			throw LNAuthenticateException.createAccessDenied(ln.base_data.i18n.UIText.DE("Der Benutzer ist nicht aktiv."));
		}
		if (accessType.getRequiredAccessPermission() != null
				&& !createPermissionStore().grantsPermission(accessType.getRequiredAccessPermission())) {
			throw LNAuthenticateException.createAccessDenied(accessType.getAccessDeniedMessage());
		}
		authenticationDelegate.checkPassword(credentials);
		UTC invalidAfter = UserMetaDataService.get().getPasswordInvalidAfter(getObjectID());
		// a server user changes an expired password before the login (the login window, over REST), a database user after it
		if (isPasswordExpired() && (credentials instanceof com.calnolio.lisa.web.shared.AdminCredentials
				|| invalidAfter != null && !invalidAfter.isAfter(UTC.now()))) {
			throw new LNAuthenticateException(ln.base_data.i18n.UIText.DE("Ihr Kennwort ist abgelaufen."), LNAuthenticateException.ErrorType.PASSWORD_EXPIRED.name());
		}
		authenticationDelegate.checkTwoFactorAuthenticationCode(credentials.getTwoFactorAuthenticationCode());
		lastLoginTime = UTC.now();
	}

	/** The password is marked expired, or it was set before the period of the password rules ("change periodically"). */
	boolean isPasswordExpired() {
		UTC expiry = getPasswordExpiry();
		return authenticationDelegate.isPasswordExpired() || expiry != null && !expiry.isAfter(UTC.now());
	}

	/** The end of the password by the rules of the user model of the current access; null without the rule or a password. */
	private UTC getPasswordExpiry() {
		UserModel model = currentUserModel();
		return model == null || authenticationDelegate.passwordSetTime == 0 ? null
				: model.getPasswordSecurity().getPasswordExpiry(authenticationDelegate.passwordSetTime);
	}

	/** The user model of the database of the current access, null outside one. */
	static UserModel currentUserModel() {
		ln.imdb.DatabaseAccess<?> access = ln.imdb.DatabaseAccess.getNullableCurrent();
		return access != null && access.getRoot() instanceof UserModelHolder
				? ((UserModelHolder) access.getRoot()).getUserModel() : null;
	}

	@Override
	public UserPermissionStore createPermissionStore() {
		return new UserPermissionStore(getPermissions(), createGroupPermissionStores(),
				observer || roleStore != null && !roleStore.getDatabaseAccessRole().isEditor(), hasDatabaseAccess());
	}

	public void setPermissionStore(UserPermissionStore store) {
		getPermissions().clear();
		getPermissions().addAll(store.getOwnPermissions());
		scheduleModelEditEvent();
	}

	public int createDomainID() {
		return (int) IdentifiableManager.current().nextObjectID();
	}

	public ModelLocaleHolder getModelLocale() {
		return modelLocale;
	}

	public void setModelLocale(ModelLocaleHolder modelLocale) {
		this.modelLocale = modelLocale;
	}

	public UIDateFormat getUIDateFormat() {
		return uiLanguageAndFormatting != null && uiLanguageAndFormatting.getUIDateFormat() != null
				? uiLanguageAndFormatting.getUIDateFormat() : UIDateFormat.values()[0];
	}

	public String getAnonymousUserId() {
		return anonymousUserId;
	}

	public UTC getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(UTC lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public String generateAndSetConfirmationCode() {
		confirmationCode = String.format("%06d", new SecureRandom().nextInt(1_000_000));
		confirmationCodeLastSetTime = System.currentTimeMillis();
		return confirmationCode;
	}

	public String getConfirmationCode() {
		return confirmationCode;
	}

	public long getConfirmationCodeLastSetTime() {
		return confirmationCodeLastSetTime;
	}

	public Map<String, Object> getAppFrameViewConfig() {
		return appFrameViewConfig;
	}

	public void setAppFrameViewConfig(Map<String, Object> config) {
		appFrameViewConfig.clear();
		appFrameViewConfig.putAll(config);
	}

	public Map<String, Object> getUserViewConfig() {
		return userViewConfig;
	}

	public void initUserViewConfig(Map<String, Object> config) {
		userViewConfig.clear();
		userViewConfig.putAll(config);
	}

	public FavoriteFolder getFavoriteRootFolder() {
		if (favoriteRootFolder == null) {
			favoriteRootFolder = new FavoriteFolder((NameData) Name.valueOf("Favoriten"));
		}
		return favoriteRootFolder;
	}

	public DefaultIdentifiable getOrCreateWelcomeMediaDocumentLock() {
		if (welcomeMediaDocumentLock == null) {
			welcomeMediaDocumentLock = new DefaultIdentifiable(IdentifiableManager.current().nextObjectID(),
					(NameData) Name.valueOf("Willkommen"));
		}
		return welcomeMediaDocumentLock;
	}

	/** The address to write to, or null when the user has no e-mail address. */
	public MailRecipient getMailRecipient() {
		String email = contactDetailsDelegate.getEMail();
		if (email == null || email.isEmpty()) {
			return null;
		}
		String personalName = (contactDetailsDelegate.getFirstName() + " " + contactDetailsDelegate.getLastName()).trim();
		return new MailRecipient() {

			@Override
			public String getEmail() {
				return email;
			}

			@Override
			public String getPersonalName() {
				return personalName.isEmpty() ? getNameAsString() : personalName;
			}
		};
	}

	public String getTranslatedEMailSalutation() {
		String first = contactDetailsDelegate.getFirstName();
		return "Hallo " + (first == null || first.isEmpty() ? getNameAsString() : first);
	}

	public DataFormatContext buildDataFormatContext() {
		return new DataFormatContext(Locale.GERMANY);
	}

	/** The user as a session sees it; a password marked expired must be changed from today on, else from the day the password rules give. */
	public SessionUser getSessionUser() {
		return SessionUser.createSessionUser(getName(), getObjectID(), userType,
				roleStore == null ? null : roleStore.getUserAdministrationRole(),
				roleStore == null ? null : roleStore.getDatabaseAccessRole(),
				uiLanguageAndFormatting == null ? null : uiLanguageAndFormatting.getUILanguageTag(),
				uiLanguageAndFormatting == null ? null : uiLanguageAndFormatting.getUINumberFormat(),
				uiLanguageAndFormatting == null ? null : uiLanguageAndFormatting.getUINegativeNumberFormat(), getUIDateFormat(),
				authenticationDelegate.isExternalAuthenticationUser(), getClass().getName(), getNameAsString(), "",
				contactDetailsDelegate.getEMail(), Map.of(), authenticationDelegate.isPasswordExpired() ? Date.today()
						: getPasswordExpiry() == null ? Date.NIL : getPasswordExpiry().getDate(), lastLoginTime,
				PermissionContainer.createWithPermission(createPermissionStore().getDeepPermissions()), anonymousUserId)
				.withContactNames(contactDetailsDelegate.getFirstName(), contactDetailsDelegate.getLastName());
	}

	@Override
	public User createCopy() {
		User copy = new User(creator, getName(), userType, null, authenticationDelegate.isExternalAuthenticationUser(),
				roleStore, false, false, false, false, modelLocale, uiLanguageAndFormatting, contactDetailsDelegate.getEMail(),
				authenticationDelegate.usesAuthenticator(), activeAt);
		copy.setInitialPermissions(getPermissions());
		return copy;
	}

	/** The values of the administrator's detail panel of a user, by the keys of its tabs (a Boolean for each server permission). */
	@Override
	public Map<String, Object> getPanelData() {
		Map<String, Object> data = super.getPanelData();
		data.put("oid", getObjectID());
		data.put("key_type", userType.getDisplayName());
		data.put("login_name", getName());
		data.put("activated", !blocked);
		data.put("block_end", ln.base_data.time.point.DateTime.NIL);
		data.put("eMailNotification", Boolean.TRUE.equals(contactDetailsDelegate.getContactDetails().get("eMailNotification")));
		data.put("email_Address", contactDetailsDelegate.getEMail());
		data.put("is_expired", authenticationDelegate.isPasswordExpired());
		data.put("useAuthenticator", authenticationDelegate.usesAuthenticator());
		data.put("ipWhitelist", new java.util.ArrayList<>(authenticationDelegate.getIpWhitelist()));
		data.put("smtpServerConfig", UserAuthentication.isMailServerConfigured());
		data.put("timeBasedValidity", !expiryDate.isNIL());
		data.put("expiryDate", expiryDate);
		data.put("userViewSettings", new HashMap<>(userViewConfig));
		data.put("bagKeys", new java.util.ArrayList<>(bagKeys));
		data.put("externalAuthenticationData", authenticationDelegate.getAuthenticationProperties());
		data.put("externalAuthentication", authenticationDelegate.isExternalAuthenticationUser());
		data.put("userRole", roleStore);
		data.put("observer", observer);
		data.put("activeAt", activeAt == null ? UTC.NIL : activeAt);
		data.put("modelLocaleKey", getModelLocaleView() == null ? com.calnolio.identifiable.shared.datamodel.AttributeNode.GLOBAL_NODE : getModelLocaleView());
		data.putAll(contactDetailsDelegate.getContactDetails());
		data.putAll(getUILanguageAndFormattingAsMap());
		UserPermissionStore store = createPermissionStore();
		data.put("permissionStore", store);
		com.calnolio.user.shared.misc.UserPermissions.ServerPermissions.IDENTIFIER_TO_PERMISSION_MAP.values()
				.forEach(permission -> data.put(permission.getValue(), store.grantsPermission(permission)));
		return data;
	}

	/** The UI language and formats by the keys of the client's locale settings (names of UILocaleSettingID). */
	public java.util.Map<java.lang.String, Object> getUILanguageAndFormattingAsMap() {
		Map<String, Object> map = new HashMap<>();
		if (uiLanguageAndFormatting != null) {
			putIfSet(map, UILocaleSettingID.UILanguageChooserKey, uiLanguageAndFormatting.getUILanguageTag() == null ? null : uiLanguageAndFormatting.getUILanguageTag().name());
			putIfSet(map, UILocaleSettingID.UIDateFormatChooserKey, uiLanguageAndFormatting.getUIDateFormat() == null ? null : uiLanguageAndFormatting.getUIDateFormat().name());
			putIfSet(map, UILocaleSettingID.UINumberFormatChooserKey, uiLanguageAndFormatting.getUINumberFormat() == null ? null : uiLanguageAndFormatting.getUINumberFormat().getKey());
			putIfSet(map, UILocaleSettingID.UINegativeNumberFormatChooserKey,
					uiLanguageAndFormatting.getUINegativeNumberFormat() == null ? null : uiLanguageAndFormatting.getUINegativeNumberFormat().getKey());
			putIfSet(map, UILocaleSettingID.UIZoomChooserKey, uiLanguageAndFormatting.getUIFontSize() == null ? null : uiLanguageAndFormatting.getUIFontSize().toPersistent());
		}
		return map;
	}

	private static void putIfSet(Map<String, Object> map, UILocaleSettingID key, String value) {
		if (value != null) {
			map.put(key.name(), value);
		}
	}

	/** The view of the user's model locale attribute; the global node when the user has none. */
	public com.calnolio.identifiable.shared.datamodel.AttributeNode getModelLocaleView() {
		return modelLocale instanceof DefaultIdentifiable
				? (com.calnolio.identifiable.shared.datamodel.AttributeNode) ((DefaultIdentifiable) modelLocale).createIdentifiableView()
				: com.calnolio.identifiable.shared.datamodel.AttributeNode.GLOBAL_NODE;
	}

	/** The welcome page of the user, null while none is written. */
	public com.calnolio.lisa.doc.html.MediaDocument getWelcomeMediaDocument() {
		return welcomeMediaDocument;
	}

	/** Takes the UI language and formats as getUILanguageAndFormattingAsMap() gives them (values as names or keys). */
	public void setUILanguageAndFormatting(java.util.Map<java.lang.String, Object> values) {
		if (uiLanguageAndFormatting == null) {
			uiLanguageAndFormatting = new ApplicationConfigUILanguageAndFormattingHolder(com.calnolio.lisa.locale.UILocale.getDefaultUILocale());
		}
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			String value = entry.getValue() == null ? null : entry.getValue().toString();
			if (value == null) {
				continue;
			}
			if (UILocaleSettingID.UILanguageChooserKey.name().equals(entry.getKey())) {
				UILanguageTag tag = UILanguageTag.getByString(value);
				if (tag != null) {
					uiLanguageAndFormatting.setUILanguageTag(tag);
				}
			} else if (UILocaleSettingID.UIDateFormatChooserKey.name().equals(entry.getKey())) {
				uiLanguageAndFormatting.setUIDateFormat(UIDateFormat.valueOf(value.toUpperCase(Locale.ROOT)));
			} else if (UILocaleSettingID.UINumberFormatChooserKey.name().equals(entry.getKey())) {
				uiLanguageAndFormatting.setUINumberFormat(UINumberFormat.valueOf(value));
			} else if (UILocaleSettingID.UINegativeNumberFormatChooserKey.name().equals(entry.getKey())) {
				uiLanguageAndFormatting.setUINegativeNumberFormat(UINegativeNumberFormat.valueOf(value));
			} else if (UILocaleSettingID.UIZoomChooserKey.name().equals(entry.getKey())) {
				uiLanguageAndFormatting.setUIFontSize(com.calnolio.lisa.locale.FontSize.fromPersistent(value));
			}
		}
		scheduleModelEditEvent();
	}

	public boolean isObserver() {
		return observer;
	}

	/**
	 * The permission store the user would have with the given permissions (by category) and group memberships
	 * (periods by group id); the groups' permissions count only if asked for. The user is not changed.
	 */
	public com.calnolio.permission.PermissionStore createTemporaryPermissionStore(
			java.util.Map<java.lang.String, java.util.Set<ln.base_data.permission.Permission>> permissionsByCategory,
			java.util.Map<java.lang.Long, java.util.List<ln.base_data.time.interval.UTC_Interval>> validity, boolean includeGroups) {
		java.util.Set<ln.base_data.permission.Permission> own = new java.util.LinkedHashSet<>();
		permissionsByCategory.values().forEach(own::addAll);
		java.util.List<com.calnolio.permission.PermissionStore> groupStores = new java.util.ArrayList<>();
		if (includeGroups && validity != null) {
			validity.forEach((groupID, periods) -> {
				if (isActiveNow(periods) && IdentifiableManager.current().getIdentifiable(groupID) instanceof UserGroup) {
					groupStores.add(((UserGroup) IdentifiableManager.current().getIdentifiable(groupID)).createPermissionStore());
				}
			});
		}
		return new UserPermissionStore(own, groupStores, observer || roleStore != null && !roleStore.getDatabaseAccessRole().isEditor(),
				hasDatabaseAccess());
	}

	/** Whether the database access role gives the user any access to the database (a user without roles has it). */
	private boolean hasDatabaseAccess() {
		return roleStore == null || roleStore.getDatabaseAccessRole().hasRole();
	}

	public void setRoleStore(RoleStore roleStore) {
		this.roleStore = roleStore;
		scheduleModelEditEvent();
	}

	public void setGrantablePermissionStore(com.calnolio.permission.GrantablePermissionStore grantablePermissionStore) {
		this.grantablePermissionStore = grantablePermissionStore;
		scheduleModelEditEvent();
	}

	public void setObserver(boolean observer) {
		this.observer = observer;
		scheduleModelEditEvent();
	}

	public void setActiveAt(UTC activeAt) {
		this.activeAt = activeAt;
		scheduleModelEditEvent();
	}

	public void setWelcomeMediaDocument(com.calnolio.lisa.doc.html.MediaDocument welcomeMediaDocument) {
		this.welcomeMediaDocument = welcomeMediaDocument;
		scheduleModelEditEvent();
	}

	/** The end of the validity; UTC.NIL for none. */
	public void setExpiryDate(UTC expiryDate) {
		this.expiryDate = expiryDate == null ? UTC.NIL : expiryDate;
		scheduleModelEditEvent();
	}

	public void setUserViewSettings(java.util.Map<java.lang.String, Object> settings) {
		userViewConfig.clear();
		userViewConfig.putAll(settings);
		scheduleModelEditEvent();
	}

	public void setBagKeys(java.util.List<java.lang.String> keys) {
		bagKeys.clear();
		bagKeys.addAll(keys);
		scheduleModelEditEvent();
	}

	/** The UI language of the user, the default one when the user has none. */
	public com.calnolio.lisa.locale.UILanguageTag getUILanguage() {
		return uiLanguageAndFormatting != null && uiLanguageAndFormatting.getUILanguageTag() != null
				? uiLanguageAndFormatting.getUILanguageTag() : com.calnolio.lisa.locale.UILocale.getDefaultUILocale().getUILanguageTag();
	}

	/**
	 * Renames the user (the administration may do so) to a login name that no other user of its model has; the open
	 * views are told (an edit event). The flag asks to reindex the name, as AdminUserServlet.executeUpdateUserName
	 * names it; the users are found by their names without an index.
	 */
	@Override
	public boolean setName(NameData nameData, boolean reindex) {
		if (currentUserModel() != null) {
			currentUserModel().checkUserNameFree(String.valueOf(nameData), getObjectID());
		}
		if (!nameData.equals(getNameData())) {
			com.calnolio.changeevent.database.model.ChangeEventService.get().create(this, 1007,
					new com.calnolio.changeevent.database.model.parameter.NameParameter(nameData));
		}
		return super.setName(nameData, true);
	}
}
