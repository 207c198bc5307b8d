/*
 * Schedules, reschedules and tracks automatic abort tasks for requests of a client session, and
 * tells the client each new abort time. Tasks sit in a map keyed by request UUID, and each task
 * removes its own entry through the callback it gets at creation. Sessions that are not
 * CalnoLioClientSession are ignored.
 */
package com.calnolio.sarah.server.communication.framework.internal;

import com.calnolio.sarah.server.session.CalnoLioClientSession;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.shared.communication.framework.internal.AccessRequest;
import com.calnolio.sarah.shared.communication.framework.internal.RequestStatus;

import java.util.Map;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

class AutoAbortManager
{
    AutoAbortManager(Session session)
    {
        this.session = session;
    }

    /**
     * Static, so every manager shares one Timer and its single background thread for all sessions.
     */
    private static Timer abortTimer = new Timer();

    synchronized void setAbortTime(UUID uuid, int autoAbortTime)
    {
        if(session instanceof CalnoLioClientSession)
        {
            // A cancelled TimerTask cannot be scheduled again, so an existing task is cancelled
            // and replaced by a copy before rescheduling.
            AbortDatabaseAccessTask abortTask = abortTasks.get(uuid);
            if(abortTask != null)
            {
                abortTask.cancel();
                abortTask = new AbortDatabaseAccessTask(abortTask);
            }
            else
            {
                abortTask = new AbortDatabaseAccessTask(uuid,(CalnoLioClientSession)session, () -> {
                    abortTasks.remove(uuid);
                });
            }

            // A time of zero or less schedules nothing, so no new abort is armed; the client is
            // still sent that value below.
            if(autoAbortTime > 0)
            {
                abortTimer.schedule(abortTask, autoAbortTime);
                abortTasks.put(uuid, abortTask);
            }

            //Notify client about the updated abort time
            ((CalnoLioClientSession)session).requestStatusChanged(new RequestStatus(uuid, RequestStatus.Status.UPDATE_ABORT_TIME, autoAbortTime));
        }
    }

    void setAbortTime(@NotNull AccessRequest accessRequest)
    {

        if(session instanceof CalnoLioClientSession)
        {
            // Requests that are not abortable never get an abort task or a status update.
            if(accessRequest.isAbortable())
            {
                setAbortTime(accessRequest.getRequestID(), accessRequest.getAutoAbortTime());
            }
        }

    }

    private Map<UUID, AbortDatabaseAccessTask> abortTasks = new ConcurrentHashMap<>();
    private Session session;
}
