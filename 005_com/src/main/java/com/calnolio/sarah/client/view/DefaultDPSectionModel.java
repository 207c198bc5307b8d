package com.calnolio.sarah.client.view;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.sections.AbstractLockDPSectionModel;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.PanelDataServlet;
import com.calnolio.sarah.shared.misc.SarahPermissions;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import ln.base_data.i18n.UIText;
import ln.base_data.text.NameData;

/**
 * Section model of a detail panel that shows the panel data of the current explorer node: the values the server
 * reads for the node are loaded under their keys, and committing writes the model's values back under the lock of
 * the node.
 */
public class DefaultDPSectionModel extends AbstractLockDPSectionModel
{
    /**
     * Object ID of the tree the current node belongs to, -1 while unknown.
     */
    private long treeOID = -1L;

    /**
     * The name of the node as loaded, to tell a rename from the other changes.
     */
    private Object loadedName;

    public long getTreeOID()
    {
        return treeOID;
    }

    public void setTreeOID(long treeOID)
    {
        this.treeOID = treeOID;
    }

    /**
     * Read only where the user may not change the tree of the node, as the tree's popup asks it.
     */
    @Override
    public DPSectionMode getDPSectionMode()
    {
        if (treeOID != -1L && !com.calnolio.permission.SecurityManager.current().hasPermission(SarahPermissions.TreePermissions.create(treeOID, true)))
        {
            return DPSectionMode.READ_ACCESS;
        }
        return super.getDPSectionMode();
    }

    /**
     * Without a current node nothing is loaded. A server error is shown, and the node and values loaded before stay.
     */
    @Override
    public void loadData() throws LoadDataException
    {
        IdentifiableView newNode = getCurrentExplorerNode();
        if (newNode == null)
        {
            node = null;
            return;
        }
        try
        {
            Map<String, Object> panelData = ServletAccess.get(PanelDataServlet.class).readPanelData(newNode.getObjectID());
            node = newNode;
            for (Map.Entry<String, Object> entry : panelData.entrySet())
            {
                set(entry.getKey(), entry.getValue());
            }
            loadedName = panelData.get("name");
            // freshly loaded values count as unchanged
            propHasChanged().set(false);
        }
        catch (ServerAccessException e)
        {
            ServerAccessUIUtil.showErrorMessage(context, e);
        }
    }

    /**
     * Writes the values of the model for the node, under the lock of this model.
     *
     * @return false after a server error, which is shown.
     */
    protected boolean doCommitChanges()
    {
        if (node == null)
        {
            return false;
        }
        try
        {
            Object name = get("name");
            if (name instanceof NameData && !name.equals(loadedName))
            {
                if (((NameData<?>) name).isNIL())
                {
                    // an emptied name is refused, as the creation dialogs do it
                    LNOptionPane.showErrorMessage(context.getXWindow(), UIText.DE("Bitte geben Sie einen Namen ein!"));
                    return false;
                }
                // a changed name renames the node, as the server's panel data servlet does it
                ServletAccess.get(PanelDataServlet.class, getLock(), true)
                    .updateByPanelDataIncludingIdentifiableName(node.getObjectID(), new HashMap<>(getMap()), false);
                loadedName = name;
            }
            else
            {
                ServletAccess.get(PanelDataServlet.class, getLock(), true).updateByPanelData(node.getObjectID(), new HashMap<>(getMap()));
            }
            return true;
        }
        catch (ServerAccessException e)
        {
            ServerAccessUIUtil.showErrorMessage(context, e);
            return false;
        }
    }

    /**
     * Only the node itself is locked.
     */
    @Override
    protected Set<Long> getOIDsToLock()
    {
        IdentifiableView current = node != null ? node : getCurrentExplorerNode();
        return current == null ? Collections.emptySet() : Collections.singleton(current.getObjectID());
    }

    protected static SarahAccessBridge getSarahAccessBridge()
    {
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }
}
