/*
 * Schedules a servlet request for later execution and deletes planned tasks.
 * executeWritingScheduleTaskForDelayedExecution takes the schedule parameters from the request and
 * validates them. It then builds a parameter configuration and creates a scheduled
 * DelayedExecutionTask. That task stores the action name with the request's servlet class key and
 * method key. The two delete methods first require SCHEDULED_TRANSACTION_PERMISSION and then ask
 * the DelayedExecutionManager singleton to remove one task or all tasks.
 */
package com.calnolio.sarah.servlet.communication.imdb.servlet;

import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.permission.SecurityManager;
import com.calnolio.sarah.database.model.delayedexecution.DelayedExecutionManager;
import com.calnolio.sarah.database.model.delayedexecution.DelayedExecutionTask;
import com.calnolio.sarah.database.model.delayedexecution.ParameterConfiguration;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.internal.AccessRequest;
import com.calnolio.sarah.shared.communication.servlet.imdb.DelayedExecutionServlet;
import com.calnolio.sarah.shared.delayedExecution.SchedulableRequestMethodParameter;
import com.calnolio.sarah.shared.misc.SarahPermissions;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/**
 * This is the base implementation of the Servlet responsible for delayed operation execution.
 *
 */
public class DelayedExecutionServletImpl extends AbstractIMDBServlet implements DelayedExecutionServlet {

    public void executeWritingScheduleTaskForDelayedExecution(AccessRequest request) throws ServerAccessException {
        // Only the first request parameter is read, and it must be a
        // SchedulableRequestMethodParameter or the cast fails.
        SchedulableRequestMethodParameter params = (SchedulableRequestMethodParameter) request.getParams()[0];
        // Validation runs before any configuration or task is built.
        DelayedExecutionManager.validate(params);
        ParameterConfiguration parameterConfiguration = DelayedExecutionManager.createConfiguration(params);

        // These keys come from the incoming request, so the scheduled task refers to the same
        // servlet class and method that were called.
        int servletClassKey = request.getClassKey();
        int servletMethodName = request.getMethodKey();

        DelayedExecutionTask.createAsScheduled(params.getActionName(), servletClassKey, servletMethodName, parameterConfiguration);
    }

    public void deletePlannedTask(long objectID) throws ServerAccessException {
        try {
            // The permission check comes first; without the permission, the exception leaves the
            // method before any task is deleted.
            if (!SecurityManager.current().hasPermission(SarahPermissions.SCHEDULED_TRANSACTION_PERMISSION)) {
                throw new ServerAccessException(new IllegalUserActionException((Data) UIText.DE("Sie besitzen nicht die nötige Berechtigung, um geplante Aktionen zu entfernen!")));
            }
        }
        catch (ServerAccessException e) {
            // unwrapAccessException returns its argument, so the caller receives the same
            // ServerAccessException that wraps the IllegalUserActionException.
            throw unwrapAccessException(e);
        }
        DelayedExecutionManager.getInstance().deleteTask(objectID);
    }

    public void deleteAllPlannedTasks() throws ServerAccessException {
        try {
            if (!SecurityManager.current().hasPermission(SarahPermissions.SCHEDULED_TRANSACTION_PERMISSION)) {
                throw new ServerAccessException(new IllegalUserActionException((Data) UIText.DE("Sie besitzen nicht die nötige Berechtigung, um geplante Aktionen zu entfernen!")));
            }
        }
        catch (ServerAccessException e) {
            throw unwrapAccessException(e);
        }
        DelayedExecutionManager.getInstance().deleteAllTasks();
    }

    /**
     * Returns the given exception instance unchanged.
     */
    private static ServerAccessException unwrapAccessException(ServerAccessException e) {
        return e;
    }
}
