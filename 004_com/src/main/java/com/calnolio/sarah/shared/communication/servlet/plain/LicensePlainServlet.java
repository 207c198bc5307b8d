/*
 * Declares one packaged-response call that returns the License object under servlet id 2184 and
 * method key 2183.
 */
package com.calnolio.sarah.shared.communication.servlet.plain;

import com.calnolio.lisa.license.License;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Execute;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

import org.jetbrains.annotations.NotNull;

@Servlet(2184)
public interface LicensePlainServlet extends PackagedResponseServlet
{

    @NotNull
    @Execute
    @MethodKey( 2183 )
    License executeGetLicense() throws ServerAccessException;
    
}
