/*
 * Serves the user model of the current ModelRoot: it reads and writes user settings, contact
 * details, authentication flags, passwords, permission stores and user groups. Nearly every method
 * resolves an object ID through getUser or getIdentifiable, which turn a missing ID into
 * ServerAccessException and cast the result. Calls for the session's own user go through the
 * session user's object ID and then follow the same path. Creating a user checks the login name,
 * builds the User with the session user as creator, attaches it to a folder and may record an
 * initial lock in the UserMetaDataService. Licence and failed-login queries use services outside
 * the model.
 */
package com.calnolio.sarah.servlet.communication.imdb.servlet.user;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.model.folder.Folder;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.identifiable.shared.datamodel.AttributeNode;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.security.PasswordHash;
import com.calnolio.permission.GrantablePermissionStore;
import com.calnolio.permission.PermissionStore;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.attribute.PersistentAttribute;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;
import com.calnolio.sarah.servlet.communication.plain.admin.AdminUserServletImpl;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.UserServlet;
import com.calnolio.user.database.eventsource.eventlayer.UserMetaDataService;
import com.calnolio.user.database.model.User;
import com.calnolio.user.database.model.UserGroup;
import com.calnolio.user.database.model.UserModel;
import com.calnolio.user.shared.container.UserAuthenticationProperties;
import com.calnolio.user.shared.datamodel.LoginAttemptStatusContainer;
import com.calnolio.user.shared.datamodel.PasswordSecurityConfiguration;
import com.calnolio.user.shared.datamodel.UserType;
import com.calnolio.user.shared.datamodel.role.RoleStore;
import com.calnolio.user.shared.misc.SessionUser;
import com.calnolio.user.shared.misc.UserKeys;
import com.calnolio.user.shared.permission.UserPermissionStore;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.permission.Permission;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.time.interval.UTC_Interval;
import ln.base_data.time.point.UTC;
import ln.base_data.uri.URIPath;
import ln.base_util.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The users and user groups of a database's user model: their settings, contact details,
 * passwords and permissions.
 */
public class UserServletImpl extends AbstractIMDBServlet implements UserServlet {

    public Map<String, Object> readUILanguageAndFormattingFor(long userOID) throws ServerAccessException {
        return getUser(userOID).getUILanguageAndFormattingAsMap();
    }

    public AttributeNode readModelLocaleView(long userOID) throws ServerAccessException {
        return getUser(userOID).getModelLocaleView();
    }

    public MediaDocument readWelcomeMediaDocument(long userOID) throws ServerAccessException {
        return getUser(userOID).getWelcomeMediaDocument();
    }

    public Map<String, Object> readUILanguageAndFormattingForCurrentUser() throws ServerAccessException {
        // The session user is resolved by its object ID, so this answers exactly as the ID-based
        // reader does for that user.
        return readUILanguageAndFormattingFor(getSession().getSessionUser().getObjectID());
    }

    public void updateUILanguageAndFormatting(long userOID, @NotNull Map<String, Object> uiLanguageAndFormatting) throws ServerAccessException {
        getUser(userOID).setUILanguageAndFormatting(uiLanguageAndFormatting);
    }

    public boolean readIsObserver(long userOID) throws ServerAccessException {
        return getUser(userOID).isObserver();
    }

    public boolean readIsObserverUserOrReadOnlyDB(long userOID) throws ServerAccessException {
        // A fresh permission store is derived from the user on each call and asked the question.
        return getUser(userOID).createPermissionStore().isObserverUserOrReadOnlyDatabase();
    }

    /**
     * The address is the one of the contact details, taken as given; no verification mail is sent for it. The client's
     * dialog passes its operating system's name as the second argument, which is not an address and is not stored.
     */
    public UserCreationInfo.UpdateUserContactDetailsResponse updateUserContactDetails(long userOID, String eMail,
                                                                                     Map<String, Object> contactDetails) throws ServerAccessException {
        User user = getUser(userOID);
        // The contact details are replaced by the given map, and the response never asks for
        // verification.
        user.getContactDetailsDelegate().setContactDetails(contactDetails);
        return UserCreationInfo.UpdateUserContactDetailsResponse.noVerificationRequired();
    }

    /**
     * True when the given address is the one the user has.
     */
    public boolean updateEMailVerificationState(long userOID, String eMail) throws ServerAccessException {
        // Nothing is changed here. A null address gives false without any lookup, and otherwise
        // the comparison is an exact, case-sensitive equals against the stored address.
        return eMail != null && eMail.equals(getUser(userOID).getContactDetailsDelegate().getEMail());
    }

    public Map<String, Object> readUserContactDetails(long userOID) throws ServerAccessException {
        return getUser(userOID).getContactDetailsDelegate().getContactDetails();
    }

    public boolean readIsExternalAuthenticationUser(long userOID) throws ServerAccessException {
        return getUser(userOID).getAuthenticationDelegate().isExternalAuthenticationUser();
    }

    public PasswordSecurityConfiguration readPasswordSecurityConfiguration() {
        return getUserModel().getPasswordSecurity().createAsConfiguration();
    }

    public boolean readAllUserHaveEMailAddresses() {
        // The loop stops at the first user whose address StringUtil.isEmpty reports as empty, and
        // a model with no users gives true.
        Iterator<User> users = getUserModel().getUserIterator();
        while (users.hasNext()) {
            if (StringUtil.isEmpty(users.next().getContactDetailsDelegate().getEMail())) {
                return false;
            }
        }
        return true;
    }

    public void updatePasswordSecurityConfiguration(PasswordSecurityConfiguration configuration) {
        getUserModel().getPasswordSecurity().setConfiguration(configuration);
    }

    /**
     * The secret is the one of the user of the session.
     */
    public void updateTwoFactorAuthenticationSecret(String secret) throws ServerAccessException {
        // getCurrentUser resolves the session user, so no user ID from the client is involved.
        getCurrentUser().getAuthenticationDelegate().setTwoFactorAuthenticationSecret(secret);
    }

    /**
     * The permission store the user would have with the given permissions and validities; the
     * user is not changed.
     */
    public PermissionStore readTemporaryUpdatedPermissionStore(long userOID, @NotNull Map<String, Set<Permission>> permissions,
                                                               Map<Long, List<UTC_Interval>> validity, boolean includeGroups)
            throws ServerAccessException {
        return getUser(userOID).createTemporaryPermissionStore(permissions, validity, includeGroups);
    }

    public boolean updateUser(long userOID, Map<Long, List<UTC_Interval>> validity, @NotNull NameData<Name> userName,
                              @NotNull RoleStore roleStore, @NotNull PermissionStore permissionStore,
                              @NotNull Map<String, Object> contactDetailsMap, long modelLocaleAttributeNodeOID,
                              boolean active, boolean observer, @NotNull UTC activeAt, boolean useTwoFactorAuthentication,
                              boolean externalAuthentication, @NotNull Map<String, Object> uiLanguageAndFormattingMap,
                              @NotNull UserAuthenticationProperties authenticationProperties,
                              @Nullable GrantablePermissionStore grantablePermissionStore) throws ServerAccessException {
        // The setters run one after another with no rollback, so an exception part-way leaves the
        // earlier changes applied.
        User user = getUser(userOID);
        user.setName(userName);
        user.setRoleStore(roleStore);
        // The cast requires the client's store to be a UserPermissionStore; any other
        // PermissionStore throws ClassCastException.
        user.setPermissionStore((UserPermissionStore) permissionStore);
        user.setValidity(validity);
        // A null grantable store keeps the user's current one.
        if (grantablePermissionStore != null) {
            user.setGrantablePermissionStore(grantablePermissionStore);
        }
        user.getContactDetailsDelegate().setContactDetails(contactDetailsMap);
        // A negative OID clears the locale, so -1 gives null; 0 or more is looked up and must be a
        // PersistentAttribute.
        user.setModelLocale(modelLocaleAttributeNodeOID < 0 ? null : getModelLocale(modelLocaleAttributeNodeOID));
        if (active) {
            // Active unblocks the user, and inactive blocks permanently with a null argument, the
            // same call the professional lock uses.
            user.unblock();
        } else {
            user.blockPermanently(null);
        }
        user.setObserver(observer);
        user.setActiveAt(activeAt);
        user.getAuthenticationDelegate().setUseTwoFactorAuthentication(useTwoFactorAuthentication);
        user.getAuthenticationDelegate().setExternalAuthenticationUser(externalAuthentication);
        user.getAuthenticationDelegate().setAuthenticationProperties(authenticationProperties);
        user.setUILanguageAndFormatting(uiLanguageAndFormattingMap);
        // The result is always true; any failure surfaces as an exception instead.
        return true;
    }

    /**
     * The int argument is the number of hours the new login data stays valid.
     */
    public void updateGenerateNewPasswordAndSendActivationMail(long userOID, int localizedMailTypeID) throws ServerAccessException {
        // The int is passed on unchanged as the second argument, next to the fixed activation-mail
        // subject key.
        getUser(userOID).getAuthenticationDelegate().generateNewPasswordAndSendMail(UserKeys.ACTIVATION_MAIL_SUBJECT, localizedMailTypeID);
    }

    public void updateUserGroup(long userGroupOID, Map<Long, List<UTC_Interval>> validity, Map<Long, List<UTC_Interval>> validityForAttribute,
                                NameData userGroupNameData, PermissionStore localPermissionStore) throws ServerAccessException {
        // The ID must name a UserGroup, and its name, both validity maps and the local permission
        // store are all replaced.
        UserGroup group = (UserGroup) getIdentifiable(userGroupOID);
        group.setName(userGroupNameData);
        group.setValidity(validity);
        group.setValidityForAttribute(validityForAttribute);
        group.setPermissionStore(localPermissionStore);
    }

    public IdentifiableView createUser(@NotNull UserCreationInfo userCreationInfo, long locationOID) throws ServerAccessException {
        // Both public creators share the private createUser and differ only in the UserType they
        // pass.
        return createUser(userCreationInfo, locationOID, UserType.USER);
    }

    public IdentifiableView createCalnoLioCertifiedProfessionalUser(@NotNull UserCreationInfo userCreationInfo, long locationOID)
            throws ServerAccessException {
        return createUser(userCreationInfo, locationOID, UserType.CALNOLIO_CERTIFIED_PROFESSIONAL);
    }

    /**
     * Locks the certified professional of the database until it is unlocked again.
     */
    public void updateLockCalnoLioCertifiedProfessional() throws ServerAccessException {
        // The user is found through getOldLNConsultantUserOID and blocked exactly as updateUser
        // blocks an inactive user.
        getUser(getUserModel().getOldLNConsultantUserOID()).blockPermanently(null);
    }

    public void updateModelLocale(long userOID, @Nullable Long modelLocaleOID) throws ServerAccessException {
        // A null locale OID clears the user's model locale.
        getUser(userOID).setModelLocale(modelLocaleOID == null ? null : getModelLocale(modelLocaleOID));
    }

    public void createNewUserGroup(NameData userGroupNameData, long locationOID) throws ServerAccessException {
        // The new group is placed in the model by attaching it to the folder, and the location
        // must be a Folder.
        new UserGroup(userGroupNameData).setParent((Folder) getIdentifiable(locationOID));
    }

    public void updatePassword(long userOID, @NotNull PasswordHash passwordHash, boolean invalidateExistingSessions) throws ServerAccessException {
        // Comparing with the current password comes first, so setting the same password fails with
        // the exception from passwordUnchanged and nothing is stored.
        if (AdminUserServletImpl.isCurrentPassword(getUser(userOID), passwordHash)) {
            throw AdminUserServletImpl.passwordUnchanged();
        }
        getUser(userOID).getAuthenticationDelegate().setPassword(null, passwordHash, invalidateExistingSessions);
    }

    public void updateWelcomeMediaDocument(long userOID, @Nullable MediaDocument welcomeMediaDocument) throws ServerAccessException {
        getUser(userOID).setWelcomeMediaDocument(welcomeMediaDocument);
    }

    public PermissionStore readPermissionStore(long userOID) throws ServerAccessException {
        return getUser(userOID).createPermissionStore();
    }

    public LoginAttemptStatusContainer readFailedLoginStatus(long userOID) {
        // The status is read from the meta-data service by ID alone, without checking that a user
        // with that ID exists.
        return UserMetaDataService.get().getLoginAttemptStatus(userOID);
    }

    public SimpleTableReport readPermanentLockReport() {
        return getUserModel().createPermanentLockReport();
    }

    /**
     * True when the licence of the server holds the named module; without a licence, false.
     */
    public boolean readLicenseIncludesCurrentUser(String moduleName) {
        // Without a licence the answer is false before any module is read; otherwise the module
        // names are compared by exact equals.
        return LicenseController.isLicenseAvailable()
                && LicenseController.getInstance().getLicense().getLicenseModules().stream().anyMatch(module -> module.name().equals(moduleName));
    }

    private IdentifiableView createUser(UserCreationInfo info, long locationOID, UserType userType) throws ServerAccessException {
        // a login name names one user (a login finds the user by it), as the administrators' dialog refuses it; so does a rename
        getUserModel().checkUserNameFree(info.getUserName().stringValue(), -1);
        // Nothing is created before the name check passes, so a refused name leaves the model
        // unchanged.
        Folder location = (Folder) getIdentifiable(locationOID);
        SessionUser creator = getSession().getSessionUser();
        Long modelLocaleOID = info.getModelLocaleAttributeNodeOID();
        // The creator is recorded as a view of the session user with URIPath.NIL as its path.
        User user = new User(
                new IdentifiableView(creator.getObjectID(), Name.valueOf(creator.getName()), URIPath.NIL),
                info.getUserName(),
                userType,
                info.getPassword(),
                info.isExternalAuthenticationSelected(),
                info.getUserRoleStore(),
                info.isRichClientSelected(),
                info.isOlapClientSelected(),
                info.isRestClientSelected(),
                info.isWebServiceCalnoLioWebSelected(),
                modelLocaleOID == null ? null : getModelLocale(modelLocaleOID),
                info.getUiLanguageAndFormattingContainer(),
                info.getEMail(),
                info.isUseTwoFactorAuthentication(),
                info.getActiveAt());
        user.setParent(location);
        // All three conditions must hold: no password given, no external authentication, and
        // password security set to send login data by mail. A NIL start date makes the current
        // time the end of the lock.
        if (info.getPassword() == null && !info.isExternalAuthenticationSelected() && getUserModel().getPasswordSecurity().isSendLoginDataAsEMail()) {
            // login data by mail: locked until its start, the UserActivationMailer sends them (from the day before) and unlocks
            UserMetaDataService.get().setInitiallyLockedUntil(user.getObjectID(), info.getActiveAt().isNIL() ? UTC.now() : info.getActiveAt());
        }
        return user.createIdentifiableView();
    }

    private User getCurrentUser() throws ServerAccessException {
        return getUser(getSession().getSessionUser().getObjectID());
    }

    private static UserModel getUserModel() {
        return ModelRoot.current().getUserModel();
    }

    private static PersistentAttribute getModelLocale(long oid) throws ServerAccessException {
        return (PersistentAttribute) getIdentifiable(oid);
    }

    /**
     * A missing ID becomes ServerAccessException through getIdentifiable, while an element that is
     * no User throws an unwrapped ClassCastException.
     */
    private static User getUser(long oid) throws ServerAccessException {
        return (User) getIdentifiable(oid);
    }

    /**
     * This is the one lookup behind getUser, getModelLocale and the group and folder casts; it
     * only wraps IdentifiableNotFoundException.
     */
    private static Object getIdentifiable(long oid) throws ServerAccessException {
        try {
            return IdentifiableManager.current().getIdentifiable(oid);
        } catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }
    }
}
