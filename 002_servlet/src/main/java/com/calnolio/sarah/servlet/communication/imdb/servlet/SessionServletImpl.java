/*
 * Changes the password of the logged-in user and records a change event once the change has
 * succeeded.
 */
package com.calnolio.sarah.servlet.communication.imdb.servlet;

import com.calnolio.changeevent.database.model.ChangeEventService;
import com.calnolio.changeevent.server.ChangeEventParameter;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.lisa.security.CipherResult;
import com.calnolio.lisa.security.PasswordData;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.sarah.server.changeevent.SarahChangeEventKeys;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.SessionServlet;
import com.calnolio.user.database.model.User;
import com.calnolio.user.database.model.UserModel;

import ln.base_data.text.Text;

/**
 * {@link SessionServletImpl} represents the implementation of the {@link SessionServlet}
 */
public class SessionServletImpl extends AbstractIMDBServlet implements SessionServlet {

    /**
     * @see SessionServlet#updateCurrentUserPassword
     */
    @Override
    public void updateCurrentUserPassword(CipherResult oldAuthenticationData, PasswordData newPassword,
            boolean ignorePasswordPolicies) throws ServerAccessException {

        // The user comes from the current request context; it is null when no user is bound to it.
        User currentUser = UserModel.currentUser();

        if (currentUser != null) {
            try {
                // The authentication delegate checks the old credentials and the new password,
                // skipping password policies when the flag is set.
                currentUser.getAuthenticationDelegate().setPassword(oldAuthenticationData, newPassword,
                        ignorePasswordPolicies);
                // record the password change
                ChangeEventService.get().create(currentUser, SarahChangeEventKeys.ActionID.CHANGE_PASSWORD, new ChangeEventParameter[0]);
            } catch (LNAuthenticateException e) {
                // Authentication failures, such as wrong old credentials, reach the client as
                // ServerAccessException.
                throw new ServerAccessException(e);
            }
        } else {
            // A missing user is reported as an illegal user action rather than as a server access
            // failure.
            throw new IllegalUserActionException(Text.safeValueOf("no current user"));
        }
    }
}
