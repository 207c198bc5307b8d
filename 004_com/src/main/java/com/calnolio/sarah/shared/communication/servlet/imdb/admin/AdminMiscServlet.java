package com.calnolio.sarah.shared.communication.servlet.imdb.admin;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Execute;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

import java.util.Map;

/**
 * Holds a single panel-data read. Its key 3681 differs from that of the same-named method in
 * AdminFolderServlet, so they are separate calls despite the shared name.
 */
@Servlet(3680)
public interface AdminMiscServlet extends PackagedResponseServlet
{

    /**
     * Returns the panel properties for a folder component.
     *
     *
     * @param folderKey - identification key of the folder
     * @return property data content of the folder
     */
    @Execute
    @MethodKey(3681)
    Map<String, Object> executeGetPanelData(long folderKey) throws ServerAccessException;

}
