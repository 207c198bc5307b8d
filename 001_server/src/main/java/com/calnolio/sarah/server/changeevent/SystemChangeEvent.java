/*
 * Converts SystemChangeEventInfo objects into PersistentChangeEvent records and queues each one on
 * the SystemChangeEventScheduler for the given handler, keyed by the info's model key. The public
 * create methods run inside SystemDatabase.ensureReadAccessOnSystemIMDB and use the current root's
 * handler, while scheduleEvent takes the handler directly.
 */
package com.calnolio.sarah.server.changeevent;

import com.calnolio.changeevent.server.ChangeEventParameter;
import com.calnolio.changeevent.server.ChangeEventReadWriteHandler;
import com.calnolio.changeevent.server.PersistentChangeEvent;
import com.calnolio.changeevent.server.PersistentChangeEventParameter;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.SystemDatabaseRoot;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public final class SystemChangeEvent {

    /**
     * Every event built in toPersistentEvent gets -1 as its first constructor argument, and
     * nothing here replaces it.
     */
    private static final int unassignedId = -1;

    private SystemChangeEvent() {
        throw new UnsupportedOperationException();
    }

    /**
     * Events are scheduled one by one in the collection's iteration order, each in its own
     * read-access call. An empty collection schedules nothing, and a null one throws
     * NullPointerException.
     */
    public static void create(Collection<SystemChangeEventInfo> infos) {
        infos.forEach(SystemChangeEvent::create);
    }

    /**
     * The handler is looked up inside the lambda, so SystemDatabaseRoot.current() is called only
     * within the block passed to ensureReadAccessOnSystemIMDB.
     */
    public static void create(SystemChangeEventInfo info) {
        SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            scheduleEvent(info, SystemDatabaseRoot.current().getChangeEventReadWriteHandler());
        });
    }

    /**
     * The conversion runs before the scheduler is fetched. If conversion throws, nothing is
     * queued.
     */
    static void scheduleEvent(SystemChangeEventInfo info, ChangeEventReadWriteHandler readWriteHandler) {
        PersistentChangeEvent changeEvent = toPersistentEvent(info);
        SystemChangeEventScheduler scheduler = SystemChangeEventScheduler.getInstance(readWriteHandler);
        scheduler.queueEvent(info.getModelKey(), changeEvent);
    }

    /**
     * The sixth argument is always the fixed literal -5678L and the last is always true. Neither
     * is taken from info.
     */
    private static PersistentChangeEvent toPersistentEvent(SystemChangeEventInfo info) {
        return new PersistentChangeEvent(unassignedId,
                                         info.getOwnerOID(),
                                         info.getTimestamp(),
                                         info.getUserID(),
                                         info.getCategoryID(),
                                         -5678L,
                                         info.getActionID(),
                                         toPersistentParameters(info.getParameters()),
                                         true)
        ;
    }

    /**
     * Mapping preserves the parameters' iteration order, and an empty collection yields an empty
     * list.
     */
    private static List<PersistentChangeEventParameter> toPersistentParameters(@NotNull Collection<ChangeEventParameter> changeEventParameterType) {
        return changeEventParameterType.stream()
                                       .map(ChangeEventParameter::toPersistent)
                                       .collect(Collectors.toList());
    }

}
