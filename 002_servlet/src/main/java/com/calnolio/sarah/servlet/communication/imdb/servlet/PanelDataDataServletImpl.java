/*
 * Remote entry points that read and write the panel-data maps of identifiables. Each method
 * resolves its object by ID through IdentifiableManager.current() and casts it to the capability
 * it needs (UsageOwner, PanelDataProvider or PanelDataCapable). Writes pass through the shared
 * static setPanelData, which runs the map through ViewObjectEnhancerHelper.enhanceMap before
 * storing it. Writes to workspace elements also need a permission and run with a "workspaceEdit"
 * flag set on the current transaction.
 */
package com.calnolio.sarah.servlet.communication.imdb.servlet;

import com.calnolio.identifiable.database.model.DefaultIdentifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.model.util.usage.UsageOwner;
import com.calnolio.identifiable.server.model.PanelDataCapable;
import com.calnolio.identifiable.server.model.PanelDataProvider;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.sarah.database.model.workspace.WorkspaceElement;
import com.calnolio.sarah.database.servlet.imdb.ViewObjectEnhancerHelper;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.PanelDataServlet;
import com.calnolio.sarah.shared.misc.SarahPermissions;

import java.util.Map;

import ln.base_data.text.NameData;
import ln.imdb.txn.Transaction;

import org.jetbrains.annotations.NotNull;

public class PanelDataDataServletImpl extends AbstractIMDBServlet implements PanelDataServlet {
    /**
     * Returns whatever map the owner's loadAllUsages builds; the lookup declares no checked
     * not-found exception.
     */
    public Map<String, Object> readAllUsages(long ownerID) {
        UsageOwner usageOwner =  (UsageOwner)IdentifiableManager.current().getIdentifiableThrowRuntimeException(ownerID);
        return usageOwner.loadAllUsages();
    }

    @NotNull
    public Map<String, Object> readPanelData(long identifiableID) throws ServerAccessException {
        try {
            PanelDataProvider panelDataProvider = (PanelDataProvider)IdentifiableManager.current().getIdentifiable(identifiableID);
            return panelDataProvider.getPanelData();
        } catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }
    }

    public void updateByPanelData(long identifiableID, Map<String, Object> panelData) throws ServerAccessException {
        try {
            PanelDataCapable identifiable = (PanelDataCapable)IdentifiableManager.current().getIdentifiable(identifiableID);
            // Only workspace elements are gated: the caller needs ConfigureWorkspaceManager, and
            // otherwise an IllegalUserActionException carrying the element's permission error
            // message is thrown before any data is written.
            if(identifiable instanceof WorkspaceElement) {
                boolean hasPermission = com.calnolio.permission.SecurityManager.current().hasPermission(SarahPermissions.CustomizingPermissions.ConfigureWorkspaceManager);
                if(hasPermission) {
                    Transaction.current().setContext(Transaction.current(), "workspaceEdit", true);
                } else {
                    throw new IllegalUserActionException(((DefaultIdentifiable)identifiable).getKillPermissionErrorMessage(), "Permission");
                }
            }
            setPanelData(identifiable, panelData);
        } catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        } finally {
            // This runs on every exit, including the permission exception and a failed lookup, so
            // the "workspaceEdit" flag never outlasts the call.
            Transaction.current().removeContext(Transaction.current(), "workspaceEdit");
        }
    }

    public void updateByPanelDataIncludingIdentifiableName(long identifiableID, Map<String, Object> panelData, boolean renameWaitIdentifiable) throws ServerAccessException {
        try {
            // The new name is read from the "name" key and applied before the panel data, so the
            // rename happens first and updateByPanelData then writes the whole map, including that
            // entry.
            NameData name = (NameData)panelData.get("name");
            DefaultIdentifiableServletImpl.renameIdentifiable(identifiableID, name, renameWaitIdentifiable);
            updateByPanelData(identifiableID, panelData);
        } catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }
    }

    /**
     * Shared write path: the map is enhanced first, and only the enhanced map reaches the object.
     * A not-found error raised during the write is rethrown as ServerAccessException.
     */
    public static void setPanelData(@NotNull PanelDataCapable pdc, @NotNull Map<String, Object> data) throws ServerAccessException {
        try {
            pdc.setPanelData(ViewObjectEnhancerHelper.enhanceMap(data));
        } catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }
    }
}
