package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.lisa.security.CipherResult;
import com.calnolio.lisa.security.PasswordData;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.annotation.Update;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

@Servlet(1084)
public interface SessionServlet extends PackagedResponseServlet {

	/***
     * update password for current user
     * @param oldPassword old password
     * @param newPassword new password
     * @param ignorePasswordPolicies whether the password policies are ignored
	 */
    @Update
    @MethodKey(530)
    void updateCurrentUserPassword(CipherResult oldPassword, PasswordData newPassword, boolean ignorePasswordPolicies) throws ServerAccessException;
}
