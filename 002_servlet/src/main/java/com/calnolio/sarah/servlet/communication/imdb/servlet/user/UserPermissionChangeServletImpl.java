/*
 * Lets a client inspect the permission history of a user or group. One method returns a table
 * report of permission changes over a time interval; the other rebuilds the permission store as it
 * stood at a given instant. Both call requireUserWorkspaceAccess first, so a caller who may not
 * observe the users-and-groups workspace is refused before any data is read. Both get their data
 * from UserMetaDataService. A NoEventSourceFoundException cause becomes a user-facing
 * IllegalUserActionException, and any other failure is wrapped in ServerAccessException. The
 * snapshot also gathers, per category, the IDs and names of deleted objects still referenced by
 * the store.
 */
package com.calnolio.sarah.servlet.communication.imdb.servlet.user;

import com.calnolio.changeevent.database.model.ChangeEventManager;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.permission.PermissionStore;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.datamodel.user.UserPermissionChangeServlet;
import com.calnolio.user.database.eventsource.eventlayer.UserMetaDataService;
import com.calnolio.user.shared.datamodel.PermissionData;
import com.calnolio.user.shared.datamodel.PermissionStoreSnapshot;
import com.calnolio.user.shared.datamodel.role.useradministraton.UserAdministrationRole;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import ln.base_data.i18n.UIText;
import ln.base_data.num.Int64;
import ln.base_data.permission.Permission;
import ln.base_data.text.NameData;
import ln.base_data.time.interval.UTC_Interval;
import ln.base_data.time.point.UTC;
import ln.base_util.ThrowableUtil;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;

public class UserPermissionChangeServletImpl extends AbstractIMDBServlet implements UserPermissionChangeServlet
{
    @NotNull
    @Override
    @SneakyThrows
    public SimpleTableReport readPermissionChangesForPermissionHolder(
        final long permissionHolderId,
        @NotNull final UTC_Interval timeframe
    )
        throws ServerAccessException
    {
        // The access check runs before the try, so a refusal is not caught and rewrapped by the
        // handler below.
        requireUserWorkspaceAccess();

        try
        {
            // The service builds the whole report; this method adds only the access check and the
            // translation of exceptions.
            return UserMetaDataService
                .get()
                .generatePermissionChangesTableReport(permissionHolderId, timeframe);
        }
        catch (final Exception checked)
        {
            // The test below is made on what ThrowableUtil.getCause returns for the caught
            // exception, while the caught exception itself is attached to whatever is thrown. A
            // missing event source yields a German message saying that no permission changes were
            // found for that ID.
            final Throwable cause = ThrowableUtil.getCause(checked);

            // known issues
            if (cause instanceof UserMetaDataService.NoEventSourceFoundException)
            {
                //noinspection OverlyBroadCatchBlock
                throw new com.calnolio.identifiable.server.modelaccess.IllegalUserActionException(
                    UIText.textDE("Für den Benutzer mit der ID '%1' wurden keine Änderungen an Berechtigungen gefunden.")
                          .param("%1", Int64.valueOf(permissionHolderId))
                          .build(),
                    checked);
            }

            // unexpected
            throw new ServerAccessException(checked);
        }
    }

    @NotNull
    @Override
    @SneakyThrows
    public PermissionStoreSnapshot readPermissionsForPermissionHolderAt(
        final long permissionHolderId,
        @NotNull final UTC timepoint
    )
        throws ServerAccessException
    {
        requireUserWorkspaceAccess();

        // Both locals are assigned only inside the try; every path through the catch throws, so
        // they are definitely assigned once execution passes it.
        PermissionStore togglePermissionStore;
        UserAdministrationRole userAdministrationRole;

        try
        {
            final PermissionData permissionData = UserMetaDataService
                .get()
                .generatePermissionDataAt(permissionHolderId, timepoint);

            togglePermissionStore = permissionData.getPermissionStore();
            userAdministrationRole = permissionData.getUserAdministrationRole();
        }
        catch (final Exception checked)
        {
            final Throwable cause = ThrowableUtil.getCause(checked);

            // known issues
            if (cause instanceof UserMetaDataService.NoEventSourceFoundException)
            {
                //noinspection OverlyBroadCatchBlock
                throw new com.calnolio.identifiable.server.modelaccess.IllegalUserActionException(
                    UIText.textDE("Für den Benutzer mit der ID '%1' wurden keine Änderungen an Berechtigungen gefunden.")
                          .param("%1", Int64.valueOf(permissionHolderId))
                          .build(),
                    checked);
            }

            // unexpected
            throw new ServerAccessException(checked);
        }

        // 1. determine deleted objects present in permission store
        final Map<String, Set<Long>> objectIDsByCategories = new TreeMap<>();
        // Names are cached per OID, so each deleted object is looked up once even if several
        // permissions or categories refer to it.
        final Map<Long, NameData> nameDatasByOIDs = new HashMap<>();
        // Walks every permission through the store's deep iterator; categories go into a TreeMap,
        // so they come out sorted by category name.
        for (final Iterator<Permission> i = togglePermissionStore.getDeepPermissionIterator(); i.hasNext(); )
        {
            final Permission permission = i.next();
            try
            {
                // Permissions that do not refer to an object ID cannot point at a deleted object,
                // so they are skipped.
                if (!permission.isObjectIDPermission())
                {
                    continue;
                }

                // Example: permissions in categories A and B that both name deleted OID 7 give
                // {A=[7], B=[7]} and one name entry for 7; a repeat of 7 within one category is
                // absorbed by the HashSet.
                if (IdentifiableManager.current().isDeleted(permission.getObjectID()))
                {
                    // save deleted object
                    final String permissionCategory = permission.getPermissionCategory();

                    objectIDsByCategories
                        .computeIfAbsent(permissionCategory, ignored -> new HashSet<>())
                        .add(permission.getObjectID());

                    nameDatasByOIDs.computeIfAbsent(permission.getObjectID(), ignored ->
                        ChangeEventManager.current().getNameForOID(permission.getObjectID()));
                }
            }
            catch (final Exception e)
            {
                // passThroughException returns its argument unchanged, so e itself is rethrown;
                // @SneakyThrows allows this even when e is checked.
                throw passThroughException(e);
            }
        }

        // The snapshot pairs the full store with the deleted object IDs by category, their names,
        // and the administration role read for the same time point.
        return new PermissionStoreSnapshot(
            togglePermissionStore,
            objectIDsByCategories,
            nameDatasByOIDs,
            userAdministrationRole);
    }

    @SneakyThrows
    private void requireUserWorkspaceAccess() throws IllegalUserActionException
    {
        // The decision rests on canObserveUserAndUserGroupsWorkspace; on refusal the message names
        // the workspace by its German title.
        if (!com.calnolio.permission.SecurityManager.current().canObserveUserAndUserGroupsWorkspace())
        {
            throw new IllegalUserActionException(
                UIText
                    .textDE("Sie haben nicht die Berechtigung, auf den Arbeitsbereich '%1' zuzugreifen.")
                    .param("%1", UIText.DE("Benutzer und Benutzergruppen"))
                    .build());
        }
    }

    /**
     * <p>For as-cast catching of checked exceptions in runtime methods.</p>
     * @param e Exception to throw.
     * @return Given exception.
     */
    private static Exception passThroughException(final Exception e)
    {
        return e;
    }
}
