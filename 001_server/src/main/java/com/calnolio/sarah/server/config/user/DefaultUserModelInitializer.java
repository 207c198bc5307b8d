package com.calnolio.sarah.server.config.user;

import com.calnolio.identifiable.server.model.XMLImportFinalizer;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.security.HashedPassword;
import com.calnolio.lisa.security.LoginSecretHasher;
import com.calnolio.lisa.util.development.DevelopmentServiceUtil;
import com.calnolio.user.database.model.PasswordSecurity;
import com.calnolio.user.database.model.User;
import com.calnolio.user.database.model.UserFolder;
import com.calnolio.user.database.model.UserGroupFolder;
import com.calnolio.user.database.model.UserModel;
import com.calnolio.user.shared.datamodel.UserType;
import com.calnolio.user.shared.datamodel.role.RoleStore;
import com.calnolio.user.shared.datamodel.role.databaseaccess.DatabaseAccessRole;
import com.calnolio.user.shared.datamodel.role.useradministraton.UserAdministrationRole;
import com.calnolio.user.shared.misc.UserPermissions.ServerPermissions;

import ln.base_data.text.Name;
import ln.base_data.time.point.UTC;
import ln.base_data.uri.URIPath;
import ln.imdb.string.WrongCharacterException;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Initialize user model with some default settings. If an optional XML element is passed,
 * the user root, the user group root and the password security are read from it.
 * <p/>
 * When no XML element is passed, a "Master" account will be created.
 */
public class DefaultUserModelInitializer implements UserModelInitializer {

	private final @Nullable LNElement configElement;

	/**
	 * Create new initializer.
	 *
	 * @param configElement optional XML configuration element.
	 */
	public DefaultUserModelInitializer(
		final @Nullable LNElement configElement
	) {
		this.configElement = configElement;
	}

	@Override
	public void init(final @NotNull UserModel userModel) {
		// Without config, defaults are set and a master user is created. With config, only the
		// elements present replace parts of the model; absent elements leave those parts as the
		// model had them.
		if (this.configElement == null) {
			/* Set default values */
			defaultInit(userModel);

			/* Create master user in the user root folder */
			createMasterUser(userModel.getUserRootFolder());
		} else {
			/* Create new model according to config */
			new XMLImportFinalizer(UserModel.XML_FINALIZER_KEY);
			final LNElement userRootElement = this.configElement.getChild("UserRoot");
			if (userRootElement != null) {
				userModel.setUserRoot(new UserFolder(userRootElement));
			}
			final LNElement userGroupRootElement = this.configElement.getChild("UserGroupRoot");
			if (userGroupRootElement != null) {
				userModel.setUserGroupRoot(new UserGroupFolder(userGroupRootElement));
			}
			final LNElement passwordSecurityElement = this.configElement.getChild("PasswordSecurity");
			if (passwordSecurityElement != null) {
				userModel.setPasswordSecurity(new PasswordSecurity(passwordSecurityElement));
			}

			// This runs after the roots are replaced, so users loaded from the config are
			// included. Only users with no server permission at all get the initial set, and a
			// non-empty configured set is never overwritten.
			userModel.getUserIterator().forEachRemaining(user -> {
				/* Users without server permissions get the initial ones */
				if (user.createPermissionStore().getPermissionsForCategory("ServerPermissions").isEmpty()) {
					user.setInitialPermissions(ServerPermissions.INITIAL_USER_PERMISSIONS);
				}
			});

		}
	}

	private void createMasterUser(final UserFolder parent) {

		// The hash is built from a fixed string. A WrongCharacterException is therefore rethrown
		// as unchecked.
		final HashedPassword password;
		try {
			password = LoginSecretHasher.hash("simsalabim");
		} catch (WrongCharacterException ex) {
			throw new IllegalStateException("snh: could not create master user in system database due to invalid characters for password", ex);
		}

		final User user = new User(
			new IdentifiableView(
				-1,
				DEFAULT_USER_NAME,
				URIPath.NIL
			),
			Name.valueOf("Master"),
			UserType.SERVER_ADMINISTRATOR,
			password,
			false,
			new RoleStore(
				UserAdministrationRole.MASTER,
				DatabaseAccessRole.EDITOR
			),
			true,
			true,
			true,
			true,
			null,
			createDefaultUiLanguageAndFormattingContainer(),
			"",
			false,
			UTC.now()
		);

		// Development environments keep the default password
		if (DevelopmentServiceUtil.isDevelopmentEnvironment()) {
			// Outside development environments the expiry state stays as set by the constructor.
			user.getAuthenticationDelegate().setPasswordExpired(false);
		}

		/* Set parent */
		user.setParent(parent);

		/* Unblock user */
		user.unblock();

		/* Permission */
		user.setInitialPermissions(ServerPermissions.INITIAL_USER_PERMISSIONS);
	}

}
