/*
 * Declares calls to schedule work for later execution and to remove planned work, either one job
 * by its ID or with no ID at all. Scheduling takes a whole AccessRequest, while removal takes at
 * most a long job ID.
 */
package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Delete;
import com.calnolio.sarah.shared.communication.framework.annotation.ExecuteWriting;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.internal.AccessRequest;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

/**
 * Registered under servlet key 3119, with method keys 3120, 3031 and 3082.
 */
@Servlet(3119)
public interface DelayedExecutionServlet extends PackagedResponseServlet {

    /**
     * Schedules the requested task for delayed execution.
     *
     * @param job
     * @throws ServerAccessException
     */
    @ExecuteWriting
    @MethodKey(3120)
    void executeWritingScheduleTaskForDelayedExecution(AccessRequest job) throws ServerAccessException;

    /**
     * Removes the planned task.
     *
     * @param jobID job execution identifier
     * @throws ServerAccessException
     */
    @Delete
    @MethodKey(3031)
    void deletePlannedTask(long jobID) throws ServerAccessException;

    /**
     * Takes no job ID, unlike deletePlannedTask, so the call cannot narrow which planned tasks it
     * removes.
     */
    @Delete
    @MethodKey(3082)
    void deleteAllPlannedTasks() throws ServerAccessException;

}
