/*
 * Holds the section's state in three keys, loaded from the server's imdbDirectory info and written
 * back through the IMDB panel servlet on commit. loadData derives whether the standard directory
 * is in use from whether the server returned an individual path. doCommitChanges validates first
 * and then sends either null (standard) or the chosen path.
 */
package com.calnolio.sarah.admin;

import com.calnolio.base.sugar.ShouldNeverHappenException;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.view.AbstractExplorerNodeDPSectionModel;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.IMDBPanelPlainServlet;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class IMDBDirectoryDPSectionModel extends AbstractExplorerNodeDPSectionModel
{
    private static final String imdbDirKey = "imdbDir";
    private static final String standardImdbDirKey = "standardIMDBDir";
    /**
     * Package-visible so the section can bind its radio models and listener to this key.
     */
    static final String standardImdbDirEnabledKey = "standardIMDBDirEnabled";

    @Override
    public void loadData()
    {
        node = getCurrentExplorerNode();

        SarahAccessBridge accessBridge = getAccessBridge();

        // The server must answer with a map of strings. Anything else aborts loading with an
        // exception.
        Object imdbDir = accessBridge.getVirtualSocket().getServerInfo("imdbDirectory");

        if (!(imdbDir instanceof Map))
        {
            throw new ShouldNeverHappenException("wrong result from server");
        }
        Map<String, String> imdbDirMap = (Map<String, String>) imdbDir;

        String imdbDirValue = imdbDirMap.get(imdbDirKey);
        // A missing imdbDir entry means the standard directory is in use. For example, a map
        // holding only standardIMDBDir=/srv/db gives imdbDir=/srv/db and
        // standardIMDBDirEnabled=true.
        String standardIMDBDirValue = imdbDirMap.get(standardImdbDirKey);

        set(imdbDirKey, (imdbDirValue != null) ? imdbDirValue : standardIMDBDirValue);
        set(standardImdbDirKey, standardIMDBDirValue);
        set(standardImdbDirEnabledKey, imdbDirValue == null);

        // Resets the changed flag after the sets above, so freshly loaded values do not count as
        // unsaved edits.
        propHasChanged().set(false);
    }

    @Override
    protected void doAbortChanges()
    {
        // nothing to reset
    }

    @Override
    protected boolean doCommitChanges()
    {
        if (!validateDirectory())
        {
            return false;
        }

        // Sending null tells the server to use its standard directory. The individual path is sent
        // only when the standard option is off.
        final String directory = (Boolean) get(IMDBDirectoryDPSectionModel.standardImdbDirEnabledKey) ? null : (String) get(IMDBDirectoryDPSectionModel.imdbDirKey);

        try
        {
            IMDBPanelPlainServlet imdbPanelServlet = ServletAccess.get(IMDBPanelPlainServlet.class);
            imdbPanelServlet.executeUpdateIMDBDirPath(directory);
        }
        catch (ServerAccessException e)
        {
            // A failed update shows the server error and reports the commit as unsuccessful.
            ServerAccessUIUtil.showErrorMessage(context, e);
            return false;
        }

        return true;
    }

    private boolean validateDirectory()
    {
        // The standard option needs no path check, since the server supplies the directory.
        if ((Boolean) get(IMDBDirectoryDPSectionModel.standardImdbDirEnabledKey))
        {
            return true;
        }

        // In individual mode, a null or empty path is rejected with an error dialog, which stops
        // the commit. Whitespace-only text passes this check.
        if (get(IMDBDirectoryDPSectionModel.imdbDirKey) == null || ((String) get(IMDBDirectoryDPSectionModel.imdbDirKey)).length() == 0)
        {
            LNOptionPane.showErrorMessage(
                    context.getXWindow(),
                    UIText.DE("Kein IMDB-Datenbanken-Verzeichnis angegeben"),
                    UIText.DE("Bitte geben Sie ein IMDB-Datenbanken-Verzeichnis an!")
            );

            return false;
        }

        return true;
    }

    private static SarahAccessBridge getAccessBridge()
    {
        // Fetches the bridge singleton inside a privileged block, so the lookup runs with this
        // code's own permissions rather than its callers'.
        return AccessController.doPrivileged(new PrivilegedAction<SarahAccessBridge>()
        {
            public SarahAccessBridge run()
            {
                return SarahAccessBridge.getInstance();
            }
        });
    }
}
