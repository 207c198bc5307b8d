/*
 * Declares remote calls, each tagged @Execute with its own method key, that the client uses to ask
 * about external authentication and to revoke a token.
 */
package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Execute;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

/**
 * Servlet for authentication
 *
 */
@Servlet(938)
public interface AuthenticationServlet extends PackagedResponseServlet {

    /**
     * @return true, iff external authentication is possible.
     * @throws ServerAccessException
     */
    @Execute
    @MethodKey(929)
    boolean executeIsExternalAuthenticationPossible() throws ServerAccessException;

    /**
     * Returns a flag on whether external authentication requires an email, as a plain boolean.
     */
    @Execute
    @MethodKey(6092)
    boolean executeReadExternalAuthenticationRequiresEmail() throws ServerAccessException;

    /**
     * Takes the token as a plain String and returns nothing, so failure shows only as a
     * ServerAccessException.
     */
    @Execute
    @MethodKey(6151)
    void executeRevokeToken(String token) throws ServerAccessException;
}
