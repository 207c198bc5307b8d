package com.calnolio.sarah.shared.datamodel.user;

import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;
import com.calnolio.user.shared.datamodel.PermissionStoreSnapshot;

import ln.base_data.time.interval.UTC_Interval;
import ln.base_data.time.point.UTC;

import org.jetbrains.annotations.NotNull;

/**
 * Servlet to enable GUI access to permission data.
 */
@Servlet(2135)
public interface UserPermissionChangeServlet extends PackagedResponseServlet {

    /**
     * Support for historical (i.e. past) permissions.
     * Retrieves the changes of permissions for a specific PermissionHolder. E.g. a User
     *
     * @param permissionHolderID  Selected User
     * @param interval  TimeInterval specifies start and end Date for changes to be displayed
     */
    @Read
    @MethodKey(2137)
    @NotNull
    SimpleTableReport readPermissionChangesForPermissionHolder(long permissionHolderID, @NotNull UTC_Interval interval)
            throws ServerAccessException;

    /**
     * Support for historical (i.e. past) permissions.
     * Retrieves the state of all permissions of a specific PermissionHolder at a given time.
     */
    @Read
    @MethodKey(2144)
    @NotNull
    PermissionStoreSnapshot readPermissionsForPermissionHolderAt(long permissionHolderID, @NotNull UTC before)
            throws ServerAccessException;
}
