/*
 * Creates the initial server administrator of a fresh user model from legacy account data. After
 * the inherited default initialisation, it writes the account into an XML element in the layout
 * that the User constructor reads, and builds the user from that element. It then places the user
 * in the user root folder, unblocks it, and applies password expiry and the initial server
 * permissions. Finally it hands the same element to UserMetaDataService as legacy metadata.
 */
package com.calnolio.sarah.server.config.user;

import com.calnolio.user.database.eventsource.eventlayer.UserMetaDataService;
import com.calnolio.user.database.model.User;
import com.calnolio.user.database.model.UserModel;
import com.calnolio.user.shared.datamodel.UserType;
import com.calnolio.user.shared.datamodel.role.databaseaccess.DatabaseAccessRole;
import com.calnolio.user.shared.datamodel.role.useradministraton.UserAdministrationRole;
import com.calnolio.user.shared.misc.UserPermissions.LoginPermissions;
import com.calnolio.user.shared.misc.UserPermissions.ServerPermissions;

import java.util.List;

import ln.base_data.permission.Permission;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.UTC;
import ln.base_encode.Encodings;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class LegacyUserModelInitializer implements UserModelInitializer {

    private final LegacyUserModelInfo info;
    /**
     * Object ID that is written into the element's oid attribute.
     */
    private final long objectID;

    public LegacyUserModelInitializer(
            final LegacyUserModelInfo info,
            final long objectID
    ) {
        this.info = info;
        this.objectID = objectID;
    }

    @Override
    public void init(final @NotNull UserModel userModel) {
        defaultInit(userModel);
        // Password expiry and server permissions are not written into the element, so they are set
        // on the user after construction.
        final LNElement userElement = createUserElement();
        final User user = new User(userElement);
        user.setDomainID(user.createDomainID());
        user.setParent(userModel.getUserRootFolder());
        user.unblock();
        user.getAuthenticationDelegate().setPasswordExpired(this.info.getPasswordExpired());
        user.setInitialPermissions(ServerPermissions.INITIAL_USER_PERMISSIONS);

        // The element recorded here is the same one the user was built from; the remaining
        // arguments are null and 0.
        UserMetaDataService.get().legacy(
                user.getObjectID(),
                userElement,
                null,
                0);
    }


    /**
     * Builds a ChildElement with attributes for name, email, roles, user type and authenticator.
     * It adds a Permissions child holding only the three login permissions, a Password child with
     * the digest and salt of the legacy hash, and the default UI formatting element.
     */
    private LNElement createUserElement() {
        final LNElement userElement = new LNElement("ChildElement");
        userElement.setAttribute("oid", XMLUtil.toString(this.objectID));
        userElement.setAttribute("nameData", Encodings.encodeToXML(DEFAULT_USER_NAME));
        userElement.setAttribute("eMail", this.info.getEMail());
        userElement.setAttribute("administrator", Boolean.toString(true));
        userElement.setAttribute("userAdministrationRole", UserAdministrationRole.MASTER.name());
        userElement.setAttribute("databaseAccessRole", DatabaseAccessRole.EDITOR.name());
        userElement.setAttribute("userType", UserType.SERVER_ADMINISTRATOR.name());
        userElement.setAttribute("useAuthenticator", XMLUtil.toString(this.info.getUseAuthenticator()));
        userElement.setAttribute("authenticatorSecret", this.info.getAuthenticatorSecret().stringValue());
        // Last login time and password creation date are set to NIL, because the legacy info
        // carries neither.
        userElement.setAttribute("lastLoginTimeInUTC", Encodings.encodeToXML(UTC.NIL));

        final LNElement permissions = new LNElement("Permissions");
        permissions.setAttribute("permissionVersion", "1.0");
        final LNElement permissionCategory = new LNElement("Category");
        permissionCategory.setAttribute("name", "LoginPermissions");
        // Only login permissions go into the element; server permissions are added later by
        // setInitialPermissions in init.
        for (final Permission permission : List.of(
                LoginPermissions.LoginRichClientPermission,
                LoginPermissions.LoginRESTClientPermission,
                LoginPermissions.LoginAlternativeClientPermission)
        ) {
            final LNElement permissionElement = new LNElement("Permission");
            permissionElement.setAttribute("permissionData", Encodings.encodeToXML(permission));
            permissionCategory.addChild(permissionElement);
        }
		permissions.addChild(permissionCategory);
		userElement.addChild(permissions);

        final LNElement passwordElement = new LNElement("Password");
        passwordElement.setAttribute("passwordDigest", XMLUtil.toString(this.info.getPasswordHash().getDigest()));
        passwordElement.setAttribute("passwordSalt", XMLUtil.toString(this.info.getPasswordHash().getSalt()));
        passwordElement.setAttribute("creationDate", Encodings.encodeToXML(Date.NIL));
        userElement.addChild(passwordElement);

        // The default UI language and formatting from the inherited helper is serialised under the
        // element name UILanguageAndFormatting.
        final LNElement uiLanguageAndFormattingElement = createDefaultUiLanguageAndFormattingContainer().getLNElement("UILanguageAndFormatting");
        userElement.addChild(uiLanguageAndFormattingElement);

        return userElement;
    }

}
