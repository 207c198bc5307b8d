/*
 * Reads and stores per-user view settings for the logged-in user: the app frame configuration and
 * the user view configuration. It also hands out the user's welcome media document lock as a view.
 * Every method first requires a current user and fails with ServerAccessException when there is
 * none.
 */
package com.calnolio.sarah.servlet.communication.imdb.servlet;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.ViewConfigurationServlet;
import com.calnolio.user.database.model.User;
import com.calnolio.user.database.model.UserModel;

import java.util.Map;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.imdb.util.LockingException;

import org.jetbrains.annotations.Nullable;

/**
 * {@link ViewConfigurationServletImpl} implements the {@link ViewConfigurationServlet}
 */
public class ViewConfigurationServletImpl extends AbstractIMDBServlet implements ViewConfigurationServlet {

    /**
     * @see ViewConfigurationServlet#createUserWelcomeMediaDocumentLock()
     */
    @Override
    public IdentifiableView createUserWelcomeMediaDocumentLock() throws ServerAccessException {
        // Without a current user there is no lock to return, so the call fails before any lookup.
        User user = UserModel.currentUser();

        if (user == null) {
            throw new ServerAccessException(Text.valueOf("snh: Could not retrieve user information."));
        }

        // The lock is created on first request and reused after that; the client gets a view, not
        // the model object.
        return user.getOrCreateWelcomeMediaDocumentLock().createIdentifiableView();
    }

    /**
     * @see ViewConfigurationServlet#readAppFrameViewConfig
     */
    @Nullable
    @Override
    public Map<String, Object> readAppFrameViewConfig() throws ServerAccessException {
        User user = UserModel.currentUser();

        if (user == null) {
            throw new ServerAccessException(Text.valueOf("snh: Could not retrieve user information."));
        }

        // Returns whatever the user object holds, which may be null when nothing has been stored.
        return user.getAppFrameViewConfig();
    }

    /**
     * @see ViewConfigurationServlet#readUserViewConfig
     */
    @Nullable
    @Override
    public Map<String, Object> readUserViewConfig() throws ServerAccessException {
        User user = UserModel.currentUser();

        if (user == null) {
            throw new ServerAccessException(Text.valueOf("snh: Could not retrieve user information."));
        }

        return user.getUserViewConfig();
    }


    /**
     * Stores both configurations, with the app frame configuration written before the user view
     * configuration.
     */
    @Override
    public void executeWritingStoreViewConfigs(Map appFrameViewConfig, Map userViewConfig) throws ServerAccessException {
        storeViewConfigs(userViewConfig, true, appFrameViewConfig);
    }

    /**
     * Stores only the user view configuration and leaves the app frame configuration unchanged.
     */
    @Override
    public void executeWritingStoreUserViewConfig(Map userViewConfig) throws ServerAccessException {
        storeViewConfigs(userViewConfig, false, null);
    }

    /**
     * The flag, not a null check, decides whether the app frame configuration is written. A
     * failure caused by a LockingException is logged and not rethrown, so the caller sees success
     * even though nothing may have been stored.
     */
    private void storeViewConfigs(Map userViewConfig, boolean storeAppFrameConfig,
            Map appFrameViewConfig) throws ServerAccessException {

        User user = UserModel.currentUser();

        if (user == null) {
            throw new ServerAccessException(Text.valueOf("snh: Could not retrieve user information."));
        }

        try {
            try {
                if (storeAppFrameConfig) {
                    user.setAppFrameViewConfig(appFrameViewConfig);
                }
            } catch (Exception lue) {
                throw lue;
            }
            // Runs only after the app frame write succeeded, so a failure there stops this step.
            user.initUserViewConfig(userViewConfig);
        } catch (Exception e) {
            // Only the direct cause is checked; a LockingException nested deeper, or thrown
            // itself, goes to the rethrow branch.
            if (e.getCause() instanceof LockingException) {
                Logger.fatal(UIText.textDE("Die Ansichtskonfiguration des Benutzers '%1' konnte nicht gespeichert werden, "
                        + "da das Objekt zurzeit gesperrt ist!")
                        .param("%1", user.getNameData()).build(), e.getCause());
            } else {
                throw e;
            }

        }
    }
}
