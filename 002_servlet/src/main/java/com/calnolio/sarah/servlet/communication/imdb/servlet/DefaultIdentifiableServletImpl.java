/*
 * Renames, deletes and sets attribute values on identifiables. The servlet methods delegate to the
 * static renameIdentifiable and killIdentifiable and turn IdentifiableNotFoundException into
 * ServerAccessException. Both static paths share one rule for WorkspaceElement objects. The caller
 * must hold the ConfigureWorkspaceManager permission, or IllegalUserActionException is thrown. If
 * the permission is held, the current transaction gets the workspaceEdit context flag before the
 * change. updateIdentifiableAttribute edits one entry of an object's attribute value map and
 * writes the whole map back.
 */
package com.calnolio.sarah.servlet.communication.imdb.servlet;

import com.calnolio.base.sugar.ShouldNeverHappenException;
import com.calnolio.identifiable.database.model.DefaultIdentifiable;
import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.permission.SecurityManager;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.attribute.Attributable;
import com.calnolio.sarah.database.model.attribute.AttributeModel;
import com.calnolio.sarah.database.model.attribute.AttributeValueModel;
import com.calnolio.sarah.database.model.attribute.PersistentAttribute;
import com.calnolio.sarah.database.model.workspace.WorkspaceElement;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.DefaultIdentifiableServlet;
import com.calnolio.sarah.shared.misc.SarahPermissions;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.imdb.txn.Transaction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultIdentifiableServletImpl extends AbstractIMDBServlet implements DefaultIdentifiableServlet {

    public void updateIdentifiableName(long objectID, NameData newName) throws ServerAccessException {
        try {
            renameIdentifiable(objectID, newName, false);
        }
        catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }
    }

    public void deleteIdentifiable(long objectID) throws ServerAccessException {
        try {
            killIdentifiable(objectID);
        }
        catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }
    }

    /**
     * Each name string is converted with Name.valueOf and renamed without phonixForce. A missing
     * ID stops the loop; entries already processed in this call stay renamed, and the map's own
     * iteration order decides which those are.
     */
    public void updateIdentifiableNames(@NotNull Map<Long, String> objectIDsToNameString) throws ServerAccessException {
        for (Map.Entry<Long, String> entry : objectIDsToNameString.entrySet()) {
            try {
                renameIdentifiable(entry.getKey(), (NameData) Name.valueOf(entry.getValue()), false);
            }
            catch (IdentifiableNotFoundException e) {
                throw new ServerAccessException(e);
            }
        }
    }

    /**
     * phonixForce selects forceName instead of setName on the identifiable.
     */
    public void updateIdentifiableName(long objectID, @NotNull NameData newName, boolean phonixForce) throws ServerAccessException {
        try {
            renameIdentifiable(objectID, newName, phonixForce);
        }
        catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }
    }

    /**
     * Returns silently, without any change, when the object is not Attributable, the mnemonic is
     * not in the attribute map, or the attribute is not assigned to the object's dimension type. A
     * null value removes the mnemonic. Example: current {A=1, B=2}, mnemonic B, value null writes
     * {A=1}; value 5 writes {A=1, B=5}.
     */
    public void updateIdentifiableAttribute(final long identifiableID, @Nullable Object attributeValue, @NotNull String attributeMnemonic) throws ServerAccessException {
        try {
            // Only plain Java values are accepted; a Data instance throws
            // ShouldNeverHappenException before any lookup.
            if (attributeValue instanceof Data) {
                throw new ShouldNeverHappenException("snh: use basic java types, not " + attributeValue.getClass());
            }
            AttributeModel attributeModel = ModelRoot.current().getAttributeModel();
            AttributeValueModel attributeValueModel = ModelRoot.current().getAttributeValueModel();
            Identifiable identifiable = IdentifiableManager.current().getIdentifiable(identifiableID);
            if (!(identifiable instanceof Attributable)) {
                return;
            }
            if (!attributeModel.buildAttributeMap().containsKey(attributeMnemonic)) {
                return;
            }
            Attributable attributable = (Attributable) identifiable;
            PersistentAttribute attribute = attributeModel.buildAttributeMap().get(attributeMnemonic);
            if (!(attribute.isAttributableDimensionTypeAssigned(attributable.getAttributableDimensionType()))) {
                return;
            }
            // The current values are copied into a new HashMap, so the edit is made on the copy
            // and takes effect only through updateAttributeValues.
            Map<String, Object> currentValues = new HashMap(attributeValueModel.getAttributeValueMap(attributable));
            if (attributeValue == null) {
                currentValues.remove(attributeMnemonic);
            }
            else {
                currentValues.put(attributeMnemonic, attributeValue);
            }
            attributeValueModel.updateAttributeValues(attributable, currentValues);
        }
        catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }
    }


    public static void killIdentifiable(long objectID) throws IdentifiableNotFoundException {
        // The ID must resolve to a DefaultIdentifiable, or the cast throws ClassCastException.
        killChecked((DefaultIdentifiable) IdentifiableManager.current().getIdentifiable(objectID));
    }

    public static void renameIdentifiable(long objectID, NameData newName, boolean phonix) throws IdentifiableNotFoundException {
        renameIdentifiable((DefaultIdentifiable) IdentifiableManager.current().getIdentifiable(objectID), newName, phonix);
    }

    public static void renameIdentifiable(DefaultIdentifiable identifiable, NameData newName, boolean phonixForce) {
        if (identifiable instanceof WorkspaceElement) {
            if (!SecurityManager.current().hasPermission(SarahPermissions.CustomizingPermissions.ConfigureWorkspaceManager)) {
                throw new IllegalUserActionException(identifiable.getKillPermissionErrorMessage(), "Permission");
            }
            else {
                // The flag is set before the name change, so it is already on the transaction
                // while setName or forceName runs.
                Transaction.current().setContext(Transaction.current(), "workspaceEdit", true);
            }
        }

        if (phonixForce) {
            identifiable.forceName(newName);
        }
        else {
            identifiable.setName(newName);
        }
    }

    /**
     * Applies the same workspace permission gate as renameIdentifiable before kill; a refused
     * permission leaves the object alive.
     */
    private static void killChecked(DefaultIdentifiable identifiable) {
        if (identifiable instanceof WorkspaceElement) {
            if (!SecurityManager.current().hasPermission(SarahPermissions.CustomizingPermissions.ConfigureWorkspaceManager)) {
                throw new IllegalUserActionException(identifiable.getKillPermissionErrorMessage(), "Permission");
            }
            else {
                Transaction.current().setContext(Transaction.current(), "workspaceEdit", true);
            }
        }
        identifiable.kill();
    }

}
