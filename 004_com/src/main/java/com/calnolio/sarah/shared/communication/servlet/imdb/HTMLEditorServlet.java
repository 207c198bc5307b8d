/*
 * Declares a single remote call that creates a text template with the given Name inside the folder
 * identified by parentFolderOID, reporting failure through ServerAccessException.
 */
package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Create;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

import ln.base_data.text.Name;

@Servlet(1672)
public interface HTMLEditorServlet extends PackagedResponseServlet {

    @MethodKey(1671)
    @Create
    public void createTextTemplate(Name name, long parentFolderOID) throws ServerAccessException;

}
