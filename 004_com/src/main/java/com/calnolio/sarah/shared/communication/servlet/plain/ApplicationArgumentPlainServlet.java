/*
 * Declares one call that returns the admin client start arguments as a string array, under servlet
 * id 940 and method key 939.
 */
package com.calnolio.sarah.shared.communication.servlet.plain;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Execute;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

import org.jetbrains.annotations.NotNull;

@Servlet(940)
public interface ApplicationArgumentPlainServlet extends PackagedResponseServlet {
    @Execute
    @MethodKey(value = 939)
    @NotNull
    String[] executeGetAdminClientStartArgs() throws ServerAccessException;
}
