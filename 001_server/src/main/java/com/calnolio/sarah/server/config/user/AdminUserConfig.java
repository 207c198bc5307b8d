/*
 * Applies administrator accounts described in an XML configuration element to the user model. Each
 * AdminUser child either becomes a new server administrator or updates the existing user with the
 * same name, and that user's server permissions are then synchronised with the listed ones.
 * updateUsersByLNElement drives the flow: it reads the attributes, calls createAdminUser or
 * updateAdminUser, and then calls syncPermissions. Every change is recorded as a
 * SystemChangeEventInfo in one shared list, which is returned to the caller. An absent attribute
 * or child list is passed on as null and leaves the matching setting untouched.
 */
package com.calnolio.sarah.server.config.user;

import com.calnolio.changeevent.server.ChangeEventParameter;
import com.calnolio.identifiable.database.model.listener.IdentifiableDependencyManager;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.locale.FontSize;
import com.calnolio.lisa.locale.UILocale;
import com.calnolio.lisa.locale.uilangueandformatting.ApplicationConfigUILanguageAndFormattingHolder;
import com.calnolio.lisa.security.LoginSecretHasher;
import com.calnolio.sarah.server.changeevent.SystemChangeEventInfo;
import com.calnolio.user.database.model.User;
import com.calnolio.user.database.model.UserModelHolder;
import com.calnolio.user.shared.datamodel.UserType;
import com.calnolio.user.shared.datamodel.role.RoleStore;
import com.calnolio.user.shared.datamodel.role.databaseaccess.DatabaseAccessRole;
import com.calnolio.user.shared.datamodel.role.useradministraton.UserAdministrationRole;
import com.calnolio.user.shared.misc.UserPermissions.ServerPermissions;
import com.calnolio.user.shared.permission.UserPermissionStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import ln.base_data.i18n.UIText;
import ln.base_data.permission.Permission;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.time.point.UTC;
import ln.base_data.time.point.UTC_MS;
import ln.base_data.uri.URIPath;
import ln.base_log.Logger;
import ln.imdb.DatabaseAccess;
import ln.imdb.string.WrongCharacterException;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AdminUserConfig {

	/**
	 * Change-event parameter that carries the display name of a permission that was added or
	 * removed; the value is plain text, not an object ID, and the same name is what gets
	 * persisted.
	 */
	private static class PermissionChangeParameter extends ChangeEventParameter {

		private final String permissionName;

		public PermissionChangeParameter(final String permissionName, final int type) {
			super(type);
			this.permissionName = permissionName;
		}

		@Override
		public @NotNull UIText getColumnHeader() {
			return UIText.DE("Berechtigung");
		}

		public Object getColumnKey() {
			return "permissionChangedKey";
		}

		@Override
		public Object getValue() {
			return this.permissionName;
		}

		public boolean isObjectIDValue() {
			return false;
		}

		protected String getPersistentValue() {
			return this.permissionName;
		}

	}

	private AdminUserConfig() {
	}

	/**
	 * Reads the {@code AdminUser} children of the given element and creates missing server
	 * administrator accounts or updates the existing users accordingly.
	 * <p>
	 * Note: This method initializes its own {@link IdentifiableDependencyManager} context and
	 * destroys it afterwards.
	 */
	public static List<SystemChangeEventInfo> updateUsersByLNElement(
		final @NotNull LNElement adminElement
	) {
		final List<SystemChangeEventInfo> changeEvents = new ArrayList<>();
		// The dependency manager is set up before any user is created or changed, and the finally
		// block tears it down even when a bad entry aborts the loop.
		IdentifiableDependencyManager.init(DatabaseAccess.current());
		try {
			for (final LNElement child : adminElement.getChildren("AdminUser")) {
				final String name = child.getAttribute("name");
				final String password = child.getAttribute("password");
				final String email = child.getAttribute("email");
				final Boolean activated = readBooleanAttribute(child, "activated");
				final Boolean passwordExpired = readBooleanAttribute(child, "passwordExpired");
				// A null set means there is no Permissions element, so permissions stay untouched;
				// an empty Permissions element yields an empty set, and syncPermissions then
				// removes every server permission.
				final Set<String> permissions = collectAttributeValues(child, "Permissions", "Permission", "name", new HashSet<>());
				final List<String> whitelist = collectAttributeValues(child, "WhiteList", "Entry", "ip", new ArrayList<>());

				// Entries are checked one at a time, so when a later AdminUser fails, the users
				// from earlier entries are already created or changed, and the collected events
				// are not returned.
				if (name == null) {
					throw new IllegalArgumentException("User can't be created without a user name.");
				}
				User user = findUser(name);
				// A new account needs a password but may lack an email, which then defaults to the
				// empty string; for an existing user, every null attribute means the current value
				// is kept.
				if (user == null) {
					if (password == null) {
						throw new IllegalArgumentException("User can't be created without a password.");
					}
					user = createAdminUser(name, password, Objects.requireNonNullElse(email, ""), whitelist, activated, passwordExpired);
					changeEvents.add(createChangeEventInfo(1005, user));
				} else {
					updateAdminUser(user, password, email, whitelist, activated, passwordExpired, changeEvents);
				}
				if (permissions != null) {
					syncPermissions(user, permissions, changeEvents);
				}
			}
			return changeEvents;
		} catch (WrongCharacterException e) {
			// WrongCharacterException comes from password hashing and is rethrown unchecked, so
			// callers need not declare it.
			throw new IllegalStateException(e);
		} finally {
			IdentifiableDependencyManager.destroy();
		}
	}

	/**
	 * Looks the user up by login name in the current user model; null means there is no such user.
	 */
	private static @Nullable User findUser(
		final @NotNull String name
	) {
		return UserModelHolder.current().getUserModel().getUser(name);
	}

	private static @NotNull User createAdminUser(
		final @NotNull String name,
		final @NotNull String password,
		final @NotNull String email,
		final @Nullable List<String> whitelist,
		final @Nullable Boolean activated,
		final @Nullable Boolean passwordExpired
	) throws WrongCharacterException {
		final User user = new User(
			new IdentifiableView(
				-2,
				Name.valueOf("XML File Import"),
				URIPath.NIL
			),
			Name.valueOf(name),
			UserType.SERVER_ADMINISTRATOR,
			LoginSecretHasher.hash(password),
			false,
			new RoleStore(
				UserAdministrationRole.MASTER,
				DatabaseAccessRole.EDITOR
			),
			false,
			false,
			false,
			false,
			null,
			createDefaultUiFormattingHolder(),
			email,
			false,
			UTC.now()
		);
		// Only an explicit false clears the expiry; null or true keeps whatever expiry state the
		// constructor gave the new user.
		if (passwordExpired != null && !passwordExpired) {
			user.getAuthenticationDelegate().setPasswordExpired(false, false, false);
		}
		// An explicit activated="false" blocks the new account permanently; a missing or true
		// value leaves it as constructed.
		if (activated != null && !activated) {
			user.blockPermanently(null);
			Logger.debug(Text.valueOf("New admin user \"" + name + "\" is permanently blocked."));
		}
		if (whitelist != null) {
			user.getAuthenticationDelegate().setIpWhitelist(whitelist);
		}
		// Attaching the user to the user root folder is what places it in the model.
		user.setParent(UserModelHolder.current().getUserModel().getUserRootFolder());
		Logger.info(Text.valueOf("New admin user \"" + name + "\" created."));
		return user;
	}

	private static void updateAdminUser(
		final @NotNull User user,
		final @Nullable String password,
		final @Nullable String email,
		final @Nullable List<String> whitelist,
		final @Nullable Boolean activated,
		final @Nullable Boolean passwordExpired,
		final @NotNull List<SystemChangeEventInfo> changeEvents
	) throws WrongCharacterException {
		// The new password is hashed with the user's existing salt, not a fresh one.
		if (password != null) {
			user.getAuthenticationDelegate().changePasswordForServerAdministrator(
				LoginSecretHasher.hashWithSalt(password, user.getAuthenticationDelegate().getSalt())
			);
			// Each non-null attribute is written, logged and given its own event code, even when
			// the value equals the stored one.
			changeEvents.add(createChangeEventInfo(1004, user));
			Logger.debug(Text.valueOf("Password updated for admin user \"" + user.getName().stringValue() + "\""));
		}
		if (email != null) {
			user.getContactDetailsDelegate().setEMail(email);
			changeEvents.add(createChangeEventInfo(1066, user));
			Logger.debug(Text.valueOf("Email updated for admin user \"" + user.getName().stringValue() + "\""));
		}
		if (whitelist != null) {
			user.getAuthenticationDelegate().setIpWhitelist(whitelist);
			changeEvents.add(createChangeEventInfo(1007, user));
			Logger.debug(Text.valueOf("Whitelist updated for admin user \"" + user.getName().stringValue() + "\""));
		}
		// The flag is always written, but an event is added only on a real change: stored false
		// and XML true gives 1039, stored true and XML false gives 1040, and equal values give no
		// event.
		if (passwordExpired != null) {
			final boolean wasPasswordExpired = user.getAuthenticationDelegate().isPasswordExpired();
			user.getAuthenticationDelegate().setPasswordExpired(passwordExpired, false, true);
			if (passwordExpired && !wasPasswordExpired) {
				changeEvents.add(createChangeEventInfo(1039, user));
				Logger.debug(Text.valueOf("Password expired for admin user \"" + user.getName().stringValue() + "\""));
			} else if (!passwordExpired && wasPasswordExpired) {
				changeEvents.add(createChangeEventInfo(1040, user));
				Logger.debug(Text.valueOf("Password is no longer expired for admin user \"" + user.getName().stringValue() + "\""));
			}
		}
		// Unlike the other settings, activation is changed only when the XML value differs from
		// the user's current state.
		if (activated != null) {
			if (activated && !user.isActivated()) {
				user.unblock();
				changeEvents.add(createChangeEventInfo(1035, user));
				Logger.debug(Text.valueOf("Admin user \"" + user.getName().stringValue() + "\" activated"));
			} else if (!activated && user.isActivated()) {
				user.blockPermanently(null);
				changeEvents.add(createChangeEventInfo(1036, user));
				Logger.debug(Text.valueOf("Admin user \"" + user.getName().stringValue() + "\" deactivated"));
			}
		}
		Logger.info(Text.valueOf("Admin user \"" + user.getName().stringValue() + "\" updated."));
	}

	/**
	 * "Sync permissions" means: add all permissions that are specified in the XML but that don't
	 * exist yet, and remove permissions that are not specified in the XML.
	 */
	private static void syncPermissions(
		final @NotNull User user,
		final @NotNull Set<String> permissionIdentifiers,
		final @NotNull List<SystemChangeEventInfo> changeEvents
	) {
		// Changes are made on a permission store obtained from the user and are written back
		// through setPermissionStore at the end.
		final UserPermissionStore permissionStore = user.createPermissionStore();
		// The current server permissions are copied into a new set, so removals from the store do
		// not touch the set being iterated.
		final Set<Permission> currentPermissions = new HashSet<>(permissionStore.getPermissionsForCategory("ServerPermissions"));
		final Set<String> currentPermissionStrings = new HashSet<>();
		// Example: the XML lists A and B and the user holds B and C; C is removed with event 1088,
		// B is kept, and A is added with 1087.
		currentPermissions.forEach(permission -> {
			if (!permissionIdentifiers.contains(permission.getValue())) {
				permissionStore.removePermission(permission);
				changeEvents.add(permissionChangeInfo(1088, user, permission));
			}
			currentPermissionStrings.add(permission.getValue());
		});
		// An identifier unknown to ServerPermissions throws IllegalArgumentException before
		// setPermissionStore runs, and the exception ends the whole import.
		permissionIdentifiers.stream().filter(one -> !currentPermissionStrings.contains(one)).forEach(identifier -> {
			final Permission permission = ServerPermissions.IDENTIFIER_TO_PERMISSION_MAP.get(identifier);
			if (permission == null) {
				throw new IllegalArgumentException("no permission for identifier '" + identifier + "' found");
			}
			permissionStore.addPermission(permission);
			changeEvents.add(permissionChangeInfo(1087, user, permission));
		});
		user.setPermissionStore(permissionStore);
	}

	/**
	 * Returns null when the container child is missing. Otherwise it adds the named attribute of
	 * each matching entry to the given collection and skips entries without it, so the caller
	 * chooses a Set to drop duplicates or a List to keep order and repeats.
	 */
	private static @Nullable <E extends Collection<String>> E collectAttributeValues(
		final LNElement rootElement,
		final String childName,
		final String entryName,
		final String attributeName,
		final E collection
	) {
		final LNElement entryCollectionElement = rootElement.getChild(childName);
		if (entryCollectionElement == null) {
			return null;
		}
		entryCollectionElement.getChildren(entryName).forEach(entry -> {
			final String value = entry.getAttribute(attributeName);
			if (value != null) {
				collection.add(value);
			}
		});
		return collection;
	}

	/**
	 * Builds the UI language and formatting settings for new users from the default UI locale,
	 * with FONT_SIZE_100 as the font size.
	 */
	private static ApplicationConfigUILanguageAndFormattingHolder createDefaultUiFormattingHolder() {
		final UILocale locale = UILocale.getDefaultUILocale();
		return new ApplicationConfigUILanguageAndFormattingHolder(
			locale.getUILanguageTag(),
			locale.getUIDateFormat(),
			locale.getUINumberFormat(),
			locale.getUINegativeNumberFormat(),
			FontSize.FONT_SIZE_100
		);
	}

	/**
	 * Precondition: the permission must have an entry in PERMISSION_TO_UI_NAME_MAP, because its
	 * translated name becomes the parameter value.
	 */
	private static SystemChangeEventInfo permissionChangeInfo(
		final int type,
		final User user,
		final Permission permission
	) {
		return createChangeEventInfo(
			type,
			user,
			new PermissionChangeParameter(ServerPermissions.PERMISSION_TO_UI_NAME_MAP.get(permission).translateToName().stringValue(), type)
		);
	}

	/**
	 * Stamps the event with the current time and the user's object ID; the type code and any
	 * parameters are passed through unchanged.
	 */
	private static SystemChangeEventInfo createChangeEventInfo(
		final int type,
		final User user,
		final ChangeEventParameter... parameters
	) {
		return new SystemChangeEventInfo(
			-2,
			UTC_MS.now(),
			(short) 12,
			user.getObjectID(),
			type,
			parameters
		);
	}

	/**
	 * Three-valued: a missing attribute gives null, exactly "true" gives TRUE, and any other text,
	 * such as "TRUE" or "yes", gives FALSE.
	 */
	private static Boolean readBooleanAttribute(
		final @NotNull LNElement element,
		final @NotNull String attributeName
	) {
		final String attribute = element.getAttribute(attributeName);
		if (attribute == null) {
			return null;
		}
		return attribute.equals("true");
	}

}
