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
     * @param probing probing or not
	 */
    @Update
    @MethodKey(530)
    void updateCurrentUserPassword(CipherResult oldPassword, PasswordData newPassword, boolean probing) throws ServerAccessException;
}
