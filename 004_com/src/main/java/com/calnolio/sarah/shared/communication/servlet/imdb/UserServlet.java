/*
 * Declares the remote operations for maintaining users, user groups, passwords, contact details,
 * permissions and per-user UI language and formatting, together with a data holder for new-user
 * input. Each method carries a distinct numeric @MethodKey and a Read, Update or Create marker,
 * and every one declares ServerAccessException. Callers build a UserCreationInfo through its
 * nested Builder and pass it, with a location OID, to createUser or the certified-professional
 * variant. updateUserContactDetails reports its outcome through the nested
 * UpdateUserContactDetailsResponse, whose three factories fix which fields are set. Several reads
 * pair with updates that accept the same types, such as UI formatting maps, welcome media
 * documents and the password security configuration.
 */
package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.identifiable.shared.datamodel.AttributeNode;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.locale.uilangueandformatting.UILanguageAndFormattingCapable;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.security.PasswordHash;
import com.calnolio.permission.GrantablePermissionStore;
import com.calnolio.permission.PermissionStore;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Create;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.annotation.Update;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;
import com.calnolio.user.shared.container.UserAuthenticationProperties;
import com.calnolio.user.shared.datamodel.LoginAttemptStatusContainer;
import com.calnolio.user.shared.datamodel.PasswordSecurityConfiguration;
import com.calnolio.user.shared.datamodel.role.RoleStore;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.permission.Permission;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.time.interval.UTC_Interval;
import ln.base_data.time.point.UTC;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * User maintenance
 */
@Servlet(351)
public interface UserServlet extends PackagedResponseServlet {
    /**
     * Returns the given user's UI language and formatting settings as a string-keyed map;
     * updateUILanguageAndFormatting accepts this same Map<String, Object> type, so a read, modify
     * and write round trip needs no conversion.
     */
    @MethodKey(336)
    @Read Map<String, Object> readUILanguageAndFormattingFor(long userOID) throws ServerAccessException;

    /**
     * Returns the user's model locale as an AttributeNode; updateModelLocale sets it by OID
     * instead and also accepts null.
     */
    @MethodKey(337)
    @Read AttributeNode readModelLocaleView(long userOID) throws ServerAccessException;

    /**
     * Reads the user's welcome MediaDocument; updateWelcomeMediaDocument writes it and accepts a
     * null document.
     */
    @MethodKey(338)
    @Read MediaDocument readWelcomeMediaDocument(long userOID) throws ServerAccessException;

    /**
     * Same map type as readUILanguageAndFormattingFor, but no user OID is passed, so the user is
     * not chosen by an argument.
     */
    @MethodKey(339)
    @Read Map<String, Object> readUILanguageAndFormattingForCurrentUser() throws ServerAccessException;

    @MethodKey(1909)
    @Update void updateUILanguageAndFormatting(long userOID, @NotNull Map<String, Object> uiLanguageAndFormatting) throws ServerAccessException;

    @MethodKey(341)
    @Read boolean readIsObserver(long userOID) throws ServerAccessException;

    @MethodKey(1946)
    @Read boolean readIsObserverUserOrReadOnlyDB(long userOID) throws ServerAccessException;

    /**
     * Returns a response object instead of void. It lets the caller tell a plain save from a
     * pending e-mail verification with its remaining attempts, or from a rejected e-mail change
     * that carries an error message.
     */
    @MethodKey(342)
    @Update UserCreationInfo.UpdateUserContactDetailsResponse updateUserContactDetails(long userOID, String eMail,
                                  Map<String, Object> contactDetails) throws ServerAccessException;

    /**
     * Takes the e-mail address as well as the user OID and returns a boolean result.
     */
    @MethodKey(2162)
    @Update boolean updateEMailVerificationState(long userOID, String eMail) throws ServerAccessException;

    /**
     * Returns the contact details map of the type that updateUserContactDetails takes as its third
     * argument; the e-mail is passed separately there.
     */
    @MethodKey(343)
    @Read Map<String, Object> readUserContactDetails(long userOID) throws ServerAccessException;

    @MethodKey(347)
    @Read boolean readIsExternalAuthenticationUser(long userOID) throws ServerAccessException;

    /**
     * Neither this read nor updatePasswordSecurityConfiguration takes a user OID; the update
     * accepts the same PasswordSecurityConfiguration type that this returns.
     */
    @MethodKey(348)
    @Read PasswordSecurityConfiguration readPasswordSecurityConfiguration() throws ServerAccessException;

    @MethodKey(2206)
    @Read boolean readAllUserHaveEMailAddresses() throws ServerAccessException;

    @MethodKey(349)
    @Update void updatePasswordSecurityConfiguration(PasswordSecurityConfiguration configuration) throws ServerAccessException;

    /**
     * Takes only the secret string and, unlike most methods here, no user OID.
     */
    @MethodKey(350)
    @Update void updateTwoFactorAuthenticationSecret(String secret) throws ServerAccessException;

    @MethodKey(1050)
    @Read PermissionStore readTemporaryUpdatedPermissionStore(long userOID,
                                                              @NotNull Map<String, Set<Permission>> permissions, Map<Long, List<UTC_Interval>> validity,
                                                              boolean includeGroups) throws ServerAccessException;

    @MethodKey(1539)
    @Update boolean updateUser(long userOID, Map<Long, List<UTC_Interval>> validity, @NotNull NameData<Name> userName,
                               @NotNull RoleStore roleStore, @NotNull PermissionStore permissionStore,
                               @NotNull Map<String, Object> contactDetailsMap, long modelLocaleAttributeNodeOID,
                               boolean active, boolean observer, @NotNull UTC activeAt, boolean useTwoFactorAuthentication,
                               boolean externalAuthentication, @NotNull Map<String, Object> uiLanguageAndFormattingMap,
                               @NotNull UserAuthenticationProperties authenticationProperties,
                               @Nullable GrantablePermissionStore grantablePermissionStore) throws ServerAccessException;

    /**
     * Takes a localized mail type ID alongside the user OID; password generation and the
     * activation mail are requested together in this one call.
     */
    @MethodKey(1797)
    @Update void updateGenerateNewPasswordAndSendActivationMail(long userOID, int localizedMailTypeID) throws ServerAccessException;

    /**
     * Takes two validity maps, one general and one for attributes, each holding UTC_Interval lists
     * per Long key, plus the group's name and a local PermissionStore.
     */
    @MethodKey(1540)
    @Update void updateUserGroup(long userGroupOID, Map<Long, List<UTC_Interval>> validity, Map<Long, List<UTC_Interval>> validityForAttribute, NameData userGroupNameData,
                                 PermissionStore localPermissionStore) throws ServerAccessException;

    /**
     * Expects a UserCreationInfo from Builder.build, which has already rejected a null user name
     * or a missing UI language and formatting container; returns an IdentifiableView.
     */
    @MethodKey(1595)
    @Create IdentifiableView createUser(@NotNull UserCreationInfo userCreationInfo, long locationOID) throws ServerAccessException;

    /**
     * Takes the same parameter types as createUser under a separate method key.
     */
    @MethodKey(2171)
    @Create IdentifiableView createCalnoLioCertifiedProfessionalUser(@NotNull UserCreationInfo userCreationInfo, long locationOID)
            throws ServerAccessException;

    @MethodKey(2172)
    @Update void updateLockCalnoLioCertifiedProfessional() throws ServerAccessException;

    @MethodKey(1631)
    @Update void updateModelLocale(long userOID, @Nullable Long modelLocaleOID) throws ServerAccessException;

    /**
     * Takes only a name and a location. Validity and permissions are set through updateUserGroup,
     * which identifies the group by its OID.
     */
    @MethodKey(1656)
    @Create void createNewUserGroup(NameData userGroupNameData, long locationOID) throws ServerAccessException;

    /**
     * The password arrives as a PasswordHash, not as a String; the boolean controls whether
     * sessions that already exist are invalidated.
     */
    @MethodKey(1682)
    @Update void updatePassword(long userOID, @NotNull PasswordHash passwordHash, boolean invalidateExistingSessions)
            throws ServerAccessException;

    @MethodKey(1705)
    @Update void updateWelcomeMediaDocument(long userOID, @Nullable MediaDocument welcomeMediaDocument) throws ServerAccessException;

    /**
     * Takes only the user OID, whereas readTemporaryUpdatedPermissionStore also takes permissions,
     * validity and a group flag.
     */
    @MethodKey(1792)
    @Read PermissionStore readPermissionStore(long userOID) throws ServerAccessException;

    @MethodKey(2114)
    @Read LoginAttemptStatusContainer readFailedLoginStatus(long userOID) throws ServerAccessException;

    /**
     * Takes no user OID, unlike readFailedLoginStatus, and returns its result as a
     * SimpleTableReport.
     */
    @MethodKey(2113)
    @Read SimpleTableReport readPermanentLockReport() throws ServerAccessException;

    /**
     * Takes a module name as a String and no user OID.
     */
    @MethodKey(5811)
    @Read boolean readLicenseIncludesCurrentUser(String moduleName) throws ServerAccessException;

    /**
     * Immutable input for the two create methods. Every field is final and set once in the private
     * constructor, which outside UserServlet is reached only through Builder.build. Getters return
     * the stored references unchanged.
     */
    class UserCreationInfo implements Serializable {

        private final Name userName;
        /**
         * Nullable according to the constructor's annotation; the builder leaves it null unless
         * setPassword is called.
         */
        private final PasswordHash password;
        private final boolean externalAuthenticationSelected;
        private final RoleStore userRoleStore;
        private final boolean richClientSelected;
        private final boolean olapClientSelected;
        private final boolean restClientSelected;
        private final boolean webServiceCalnoLioWebSelected;
        /**
         * Boxed and without a builder default, so it is null whenever
         * setModelLocaleAttributeNodeOID was not called.
         */
        private final Long modelLocaleAttributeNodeOID;
        private final UILanguageAndFormattingCapable uiLanguageAndFormattingContainer;
        private final String eMail;
        private final boolean useTwoFactorAuthentication;
        private final UTC activeAt;

        /**
         * Has three states: null when the builder's setter was never called, or an explicit true
         * or false.
         */
        @Nullable
        private final Boolean expirationProperties;

        /**
         * Performs no checks of its own; the only runtime checks on these values are the two in
         * Builder.build.
         */
        private UserCreationInfo(@NotNull Name userName, @Nullable PasswordHash password, boolean externalAuthenticationSelected,
                                 @NotNull RoleStore userRoleStore, boolean richClientSelected, boolean olapClientSelected,
                                 boolean restClientSelected, boolean webServiceCalnoLioWebSelected, @Nullable Long modelLocaleAttributeNodeOID,
                                 @NotNull UILanguageAndFormattingCapable uiLanguageAndFormattingContainer, @NotNull String eMail,
                                 boolean useTwoFactorAuthentication, @NotNull UTC activeAt, @Nullable Boolean expirationProperties) {
            this.userName = userName;
            this.password = password;
            this.externalAuthenticationSelected = externalAuthenticationSelected;
            this.userRoleStore = userRoleStore;
            this.richClientSelected = richClientSelected;
            this.olapClientSelected = olapClientSelected;
            this.restClientSelected = restClientSelected;
            this.webServiceCalnoLioWebSelected = webServiceCalnoLioWebSelected;
            this.modelLocaleAttributeNodeOID = modelLocaleAttributeNodeOID;
            this.uiLanguageAndFormattingContainer = uiLanguageAndFormattingContainer;
            this.eMail = eMail;
            this.useTwoFactorAuthentication = useTwoFactorAuthentication;
            this.activeAt = activeAt;
            this.expirationProperties = expirationProperties;
        }

        public Name getUserName() {
            return userName;
        }

        public PasswordHash getPassword() {
            return password;
        }

        public boolean isExternalAuthenticationSelected() {
            return externalAuthenticationSelected;
        }

        public RoleStore getUserRoleStore() {
            return userRoleStore;
        }

        public boolean isRichClientSelected() {
            return richClientSelected;
        }

        public boolean isOlapClientSelected() {
            return olapClientSelected;
        }

        public boolean isRestClientSelected() {
            return restClientSelected;
        }

        public boolean isWebServiceCalnoLioWebSelected() {
            return webServiceCalnoLioWebSelected;
        }

        /**
         * May return null, because the builder gives this field no default.
         */
        public Long getModelLocaleAttributeNodeOID() {
            return modelLocaleAttributeNodeOID;
        }

        public UILanguageAndFormattingCapable getUiLanguageAndFormattingContainer() {
            return uiLanguageAndFormattingContainer;
        }

        @NotNull
        public String getEMail() {
            // The builder starts eMail at a non-null default, so this is non-null unless setEMail
            // was given null.
            return eMail;
        }

        public boolean isUseTwoFactorAuthentication() {
            return useTwoFactorAuthentication;
        }

        @NotNull
        public UTC getActiveAt() {
            // The builder starts activeAt at UTC.NIL, so an unset value arrives as UTC.NIL rather
            // than null.
            return activeAt;
        }

        @Nullable
        public Boolean getExpirationProperties() {
            return expirationProperties;
        }

        /**
         * Outcome of updateUserContactDetails. The constructor is private, so each instance comes
         * from one of the three static factories, and each factory sets one fixed combination of
         * fields.
         */
        public static class UpdateUserContactDetailsResponse implements Serializable {

            private final boolean verificationRequired;
            private final int remainingAttempts;
            private final Data<?> eMailChangeErrorMessage;

            private UpdateUserContactDetailsResponse(boolean verificationRequired, int remainingAttempts,
                                                     @Nullable Data<?> eMailChangeErrorMessage) {
                this.verificationRequired = verificationRequired;
                this.remainingAttempts = remainingAttempts;
                this.eMailChangeErrorMessage = eMailChangeErrorMessage;
            }

            /**
             * Plain success: verificationRequired is false, remainingAttempts is 0 and there is no
             * error message.
             */
            public static UpdateUserContactDetailsResponse noVerificationRequired() {
                return new UpdateUserContactDetailsResponse(false, 0, null);
            }

            /**
             * For example, verificationRequired(3) yields isVerificationRequired() true,
             * getRemainingAttempts() 3 and an empty error Optional.
             */
            public static UpdateUserContactDetailsResponse verificationRequired(int remainingAttempts) {
                return new UpdateUserContactDetailsResponse(true, remainingAttempts, null);
            }

            /**
             * Error case: verificationRequired is false and attempts are 0, with the given Data as
             * the message.
             */
            public static UpdateUserContactDetailsResponse emailChangeError(Data<?> data) {
                return new UpdateUserContactDetailsResponse(false, 0, data);
            }

            public boolean isVerificationRequired() {
                return verificationRequired;
            }

            public int getRemainingAttempts() {
                return remainingAttempts;
            }

            /**
             * Wraps the nullable field, so the result is empty for the first two factories and
             * also for emailChangeError called with null.
             */
            public Optional<Data<?>> getEMailChangeErrorMessage() {
                return Optional.ofNullable(eMailChangeErrorMessage);
            }
        }

        /**
         * Mutable collector for UserCreationInfo. Setters return the builder, so calls can be chained.
         * Fields left unset keep the defaults below.
         */
        public static class Builder {

            /**
             * Starts at Name.NIL, not null, so build throws for the user name only if setUserName
             * was given null explicitly.
             */
            private Name userName = Name.NIL;
            private PasswordHash password;
            private boolean externalAuthenticationSelected;
            private RoleStore userRoleStore;
            private boolean richClientSelected;
            private boolean olapClientSelected;
            private boolean restClientSelected;
            private boolean webServiceCalnoLioWebSelected;
            private Long modelLocaleAttributeNodeOID;
            /**
             * Has no default, so setUiLanguageAndFormattingContainer must be called before build,
             * or build throws IllegalStateException.
             */
            private UILanguageAndFormattingCapable uiLanguageAndFormattingContainer;
            private String eMail = "";
            private boolean useTwoFactorAuthentication;
            private UTC activeAt = UTC.NIL;
            /**
             * Left null unless it is set; build passes null through, which gives the third state
             * of getExpirationProperties.
             */
            private Boolean expirationProperties;

            public Builder() {
            }

            public Builder setUserName(@NotNull Name userName) {
                this.userName = userName;
                return this;
            }

            public Builder setPassword(PasswordHash password) {
                this.password = password;
                return this;
            }

            public Builder setExternalAuthenticationSelected(boolean externalAuthenticationSelected) {
                this.externalAuthenticationSelected = externalAuthenticationSelected;
                return this;
            }

            public Builder setUserRoleStore(RoleStore userRoleStore) {
                this.userRoleStore = userRoleStore;
                return this;
            }

            public Builder setRichClientSelected(boolean richClientSelected) {
                this.richClientSelected = richClientSelected;
                return this;
            }

            public Builder setOlapClientSelected(boolean olapClientSelected) {
                this.olapClientSelected = olapClientSelected;
                return this;
            }

            public Builder setRestClientSelected(boolean restClientSelected) {
                this.restClientSelected = restClientSelected;
                return this;
            }

            public Builder setWebServiceCalnoLioWebSelected(boolean webServiceCalnoLioWebSelected) {
                this.webServiceCalnoLioWebSelected = webServiceCalnoLioWebSelected;
                return this;
            }

            public Builder setActiveAt(UTC activeAt) {
                this.activeAt = activeAt;
                return this;
            }

            public Builder setModelLocaleAttributeNodeOID(Long modelLocaleAttributeNodeOID) {
                this.modelLocaleAttributeNodeOID = modelLocaleAttributeNodeOID;
                return this;
            }

            public Builder setUiLanguageAndFormattingContainer(UILanguageAndFormattingCapable uiLanguageAndFormattingContainer) {
                this.uiLanguageAndFormattingContainer = uiLanguageAndFormattingContainer;
                return this;
            }

            public Builder setEMail(@NotNull String eMail) {
                this.eMail = eMail;
                return this;
            }

            public Builder setUseTwoFactorAuthentication(boolean useTwoFactorAuthentication) {
                this.useTwoFactorAuthentication = useTwoFactorAuthentication;
                return this;
            }

            public Builder setExpirationProperties(Boolean expirationProperties) {
                this.expirationProperties = expirationProperties;
                return this;
            }

            /**
             * Validates, then copies every builder field reference into a new UserCreationInfo;
             * setter calls made afterwards reassign only builder fields and do not change objects
             * already built.
             */
            public UserCreationInfo build() {
                if (userName == null) {
                    throw new IllegalStateException("snh: No user name provided for new user");
                }
                if (uiLanguageAndFormattingContainer == null) {
                    throw new IllegalStateException("snh: No UI container provided for new user");
                }
                // Argument order must match the private constructor's parameter list; because
                // there are several adjacent booleans, swapped positions still compile.
                return new UserCreationInfo(userName, password, externalAuthenticationSelected, userRoleStore,
                        richClientSelected, olapClientSelected, restClientSelected, webServiceCalnoLioWebSelected,
                        modelLocaleAttributeNodeOID, uiLanguageAndFormattingContainer, eMail, useTwoFactorAuthentication,
                        activeAt, expirationProperties);
            }
        }
    }
}
