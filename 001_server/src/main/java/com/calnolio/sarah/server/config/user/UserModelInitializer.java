package com.calnolio.sarah.server.config.user;

import com.calnolio.identifiable.server.model.XMLImportFinalizer;
import com.calnolio.lisa.locale.FontSize;
import com.calnolio.lisa.locale.UILocale;
import com.calnolio.lisa.locale.uilangueandformatting.ApplicationConfigUILanguageAndFormattingHolder;
import com.calnolio.user.database.model.PasswordSecurity;
import com.calnolio.user.database.model.UserFolder;
import com.calnolio.user.database.model.UserGroupFolder;
import com.calnolio.user.database.model.UserModel;

import ln.base_data.i18n.NameAndAttributes;
import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;

/**
 * Provides a default way for initializing the user model.
 */
public interface UserModelInitializer {

    /** Name of the default user. */
    Name DEFAULT_USER_NAME = Name.valueOf("Master");

    /**
     * Initializes the {@link UserModel}.
     *
     * @param userModel the user model to be initialized
     */
    void init(@NotNull UserModel userModel);

    /**
     * Initializes the {@link UserModel} with a default {@link PasswordSecurity} and new root folders
     * for users and user groups.
     *
     * @param userModel the user model to be initialized
     */
    default void defaultInit(@NotNull UserModel userModel) {
        // Each call builds fresh objects, so running this on an already initialized model replaces
        // its password security and both root folders.
        final PasswordSecurity passwordSecurity = new PasswordSecurity();
        final UserFolder userRoot = new UserFolder(202L,
                          NameAndAttributes.valueOf(Name.valueOf("Benutzer")));
        final UserGroupFolder userGroupRoot = new UserGroupFolder(
                201L,
                          NameAndAttributes.valueOf(Name.valueOf("Benutzergruppen")));

        new XMLImportFinalizer(UserModel.XML_FINALIZER_KEY);

        userModel.setPasswordSecurity(passwordSecurity);
        userModel.setUserRoot(userRoot);
        userModel.setUserGroupRoot(userGroupRoot);
    }

    /**
     * Creates an ApplicationConfigUILanguageAndFormattingHolder from the values of the default
     * {@link UILocale}.
     */
    default ApplicationConfigUILanguageAndFormattingHolder createDefaultUiLanguageAndFormattingContainer() {
        final UILocale defaultUILocale = UILocale.getDefaultUILocale();
        // The font size is always 100 and does not depend on the default locale.
        return new ApplicationConfigUILanguageAndFormattingHolder(
                defaultUILocale.getUILanguageTag(),
                defaultUILocale.getUIDateFormat(),
                defaultUILocale.getUINumberFormat(),
                defaultUILocale.getUINegativeNumberFormat(),
                FontSize.FONT_SIZE_100
        );
    }
}
