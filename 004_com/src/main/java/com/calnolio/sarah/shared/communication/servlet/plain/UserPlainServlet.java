/*
 * Declares one call that fetches a user's salt by user name as a byte array.
 */
package com.calnolio.sarah.shared.communication.servlet.plain;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Execute;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

import org.jetbrains.annotations.Nullable;

@Servlet(1094)
public interface UserPlainServlet extends PackagedResponseServlet {

    /**
     * The type annotation marks the array itself, not its elements, as nullable;
     * AdminAuthenticationServlet has a similar salt call under method key 552.
     */
    @Execute
    @MethodKey(value = 551)
    byte @Nullable [] executeGetSalt(String userName) throws ServerAccessException;

}
