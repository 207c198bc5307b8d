package com.calnolio.sarah.server.service.database;

import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.sarah.server.model.export.ExportBuilder;
import com.calnolio.sarah.server.task.LNInternalTask;

import java.util.List;
import java.util.ServiceLoader;
import java.util.function.Supplier;

import ln.base_data.Data;
import ln.base_lang.ServiceProvider;
import ln.imdb.DatabaseAccessExecutor;

import org.jetbrains.annotations.NotNull;

/**
 * <p>A provider for services to do database accesses from outside of session context.</p>
 * <p>
 * This component provides additional functionality required by the job system.
 */
public interface JobDatabaseAccess {

    /**
     * Provides an unified entry point to this component.
     *
     * @return The component instance.
     */
    static JobDatabaseAccess get() {
        // It resolves DatabaseAccessService through this interface's class loader and returns only
        // its job component.
        Supplier<ServiceLoader<?>> serviceLoader = () -> ServiceLoader.load(DatabaseAccessService.class, JobDatabaseAccess.class.getClassLoader());
        DatabaseAccessService databaseAccessService = ServiceProvider.getService(DatabaseAccessService.class, serviceLoader);

        return databaseAccessService.getJobDatabaseAccess();
    }


    /**
     * The executor passed in is the one the tasks' database work runs through.
     */
    List<LNInternalTask> getLNInternalTasks(ProcessLogger processLogger, DatabaseAccessExecutor databaseExecutor) throws UserAbortedException;

    String getNodeNameAsString(long nodeID);

    /**
     * configuration must not be null. The executor is used for the export's database accesses.
     */
    ExportBuilder getExportBuilder(long exportID, DatabaseAccessExecutor executor, @NotNull Data configuration);
}
