/*
 * Serves the panel for a tasks-of-users model. readPanelData looks the model up by its object ID
 * and flattens it into a string-keyed map for the client. updateTasksOfUsersModel writes edited
 * values back onto the same model. The two methods share no state; each resolves the model afresh
 * through IdentifiableManager.current(). Most keys of the read map (name, symbol, description,
 * users and groups, attribute values) match parameters of the update method, so a client can read
 * values, edit them and send them back.
 */
package com.calnolio.sarah.servlet.communication.imdb.servlet.task;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.task.TasksOfUsersModel;
import com.calnolio.sarah.database.servlet.imdb.ViewObjectEnhancerHelper;
import com.calnolio.sarah.servlet.communication.imdb.servlet.AttributeValueServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.WorkspacePanelServlet;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.TasksOfUsersModelPanelServlet;
import com.calnolio.user.database.model.PermissionHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.identifier.OID;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;

import org.jetbrains.annotations.NotNull;

public class TasksOfUsersModelPanelServletImpl
    extends WorkspacePanelServlet
    implements TasksOfUsersModelPanelServlet
{
    @Override
    public Map<String, Object> readPanelData(
        final long identifiableOid
    )
        throws ServerAccessException
    {
        // Uses the lookup variant that throws unchecked, so a missing oid surfaces here as a
        // runtime exception rather than as the ServerAccessException the update method produces.
        final TasksOfUsersModel usersModel =
            IdentifiableManager.current().getIdentifiableThrowRuntimeException(
                identifiableOid);

        final Map<String, Object> result = new HashMap<>();
        // Each permission holder is turned into its identifiable view, so the map carries view
        // objects rather than model objects; an empty set of holders gives an empty list.
        final List<Object> usersAndGroups = new ArrayList<>();
        for (PermissionHolder permissionHolder : usersModel.getUsersAndGroups())
        {
            usersAndGroups.add(permissionHolder.createIdentifiableView());
        }

        // add identifiable data
        result.put("oid", usersModel.getObjectID());
        result.put("name", usersModel.getNameData());
        result.put("symbol", usersModel.getSymbol());

        // add identifiable data
        result.put("descriptionMediaDocument", usersModel.getMediaDocument());
        result.put("usersAndGroups", usersAndGroups);

        // The workspace manager derives the authorized users from the model's two permissions,
        // passed as getPermission(false) first and getPermission(true) second.
        result.put(
            "authorizedUsers",
            ModelRoot
                .current()
                .getWorkspaceManager()
                .getAuthorizedUsers(
                    usersModel.getPermission(false),
                    usersModel.getPermission(true)));
        // Copies the attribute values into a new HashMap, so the returned map holds its own
        // instance rather than the one the attribute value model handed out.
        result.put(
            "attributeValueMap",
            new HashMap<>(ModelRoot.current().getAttributeValueModel()
                .getAttributeValueMap(
                    usersModel)));
        return result;
    }

    @Override
    public void updateTasksOfUsersModel(
        final long identifiableOid,
        @NotNull final NameData name,
        @NotNull final Symbol symbol,
        final MediaDocument descriptionMediaDocument,
        @NotNull final List<OID> usersAndGroups,
        final Map<String, Object> attributeValueMap
    )
        throws ServerAccessException
    {
        try
        {
            // Uses the checked lookup, so a missing oid lands in the catch below and reaches the
            // client as a ServerAccessException.
            final TasksOfUsersModel taskModel =
                IdentifiableManager
                    .current()
                    .getIdentifiable(identifiableOid);

            taskModel.setName(name);
            taskModel.setSymbol(symbol);
            taskModel.setDescription(descriptionMediaDocument);
            // The client sends bare OIDs, and ViewObjectEnhancerHelper.enhanceList converts them
            // into the list that setUsersAndGroups takes.
            taskModel.setUsersAndGroups(ViewObjectEnhancerHelper
                .enhanceList(usersAndGroups));
            // Attribute values are updated through the static helper of AttributeValueServletImpl
            // under the same oid, after the model's own fields have been set.
            AttributeValueServletImpl
                .doUpdateAttributeValues(identifiableOid, attributeValueMap);
        }
        catch (final IdentifiableNotFoundException e)
        {
            throw new ServerAccessException(e);
        }
    }
}
