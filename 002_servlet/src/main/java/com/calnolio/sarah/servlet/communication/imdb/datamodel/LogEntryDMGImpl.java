/*
 * Serves the in-memory log held by the logger's log source as a data model, and turns later log
 * changes into pending updates. The first read builds a model of all current entries and
 * subscribes this object to the log source. From then on, each listener callback records its
 * change into the shared update helper while holding a lock on that helper, and
 * getDataModelUpdates hands out whatever has gathered. destroy drops the subscription only if it
 * was made.
 */
package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.sarah.shared.communication.datamodel.LogEntryDMG;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.communication.framework.internal.DatabaseAccessType;
import com.calnolio.sarah.shared.datamodel.DataModelUpdate;
import com.calnolio.sarah.shared.datamodel.LogEntryDataModel;

import java.util.List;

import ln.base_log.LogEntryIF;
import ln.base_log.LogSource;
import ln.base_log.LogSourceListener;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;

public class LogEntryDMGImpl
        extends AbstractIMDBGenerator<LogEntryDataModel>
    implements LogSourceListener, LogEntryDMG
{
    /**
     * Every update is filed under this one parameter for the LogEntryDMG class, not under the
     * parameter passed to a read.
     */
    private static final DataModelGeneratorParameter logEntryParameter =
            new DataModelGeneratorParameter(LogEntryDMG.class);
    
    /**
     * Set by the first read so that the listener is added once, however many reads follow.
     */
    private boolean listening = false;
    private LogSource logSource;
    private final DataModelUpdateHelper updateHelper = new DataModelUpdateHelper();
    
    public LogEntryDMGImpl()
    {
        logSource = Logger.getLogSource();
    }
    
    @Override
    public final DataModelUpdate[] getDataModelUpdates()
    {
        return updateHelper.getDataModelUpdates();
    }
    
    @Override
    public final LogEntryDataModel executeReadingDataModel(@NotNull DataModelGeneratorParameter parameter)
    {
        LogEntryDataModel ledm = new LogEntryDataModel(parameter, logSource.getLogEntries());
        if (!listening)
        {
            logSource.addLogSourceListener(this);
            listening = true;
        }
        return ledm;
    }
    
    @Override
    public final void destroy()
    {
        if (listening)
        {
            logSource.removeLogSourceListener(this);
        }
        listening = false;
        super.destroy();
    }
    
    @Override
    public final void logEntriesAppended(List<? extends LogEntryIF> list)
    {
        // Locking the helper keeps the callbacks from interleaving while they fetch or create the
        // one pending update and add to it.
        synchronized (updateHelper)
        {
            updateHelper.getOrCreateLogEntryDataModelUpdate(logEntryParameter)
                    .logEntriesAppended(list);
        }
    }
    
    @Override
    public final void logTotalChange()
    {
        synchronized (updateHelper)
        {
            // A total change carries the whole entry list, fetched again from the log source,
            // rather than a delta.
            updateHelper.getOrCreateLogEntryDataModelUpdate(logEntryParameter)
                    .logTotalChange(logSource.getLogEntries());
        }
    }
    
    @Override
    public final void logCategoryDeleted(String s)
    {
        synchronized (updateHelper)
        {
            updateHelper.getOrCreateLogEntryDataModelUpdate(logEntryParameter)
                    .logCategoryDeleted(s);
        }
    }
    
    @Override
    public final void logEntriesDeleted(List<? extends LogEntryIF> list)
    {
        synchronized (updateHelper)
        {
            updateHelper.getOrCreateLogEntryDataModelUpdate(logEntryParameter)
                    .logEntriesDeleted(list);
        }
    }
    
    @Override
    public DatabaseAccessType getDBAccessTypeOf(int modelId)
    {
        // Reports no database access, since the model is built only from the log source.
        return DatabaseAccessType.NONE;
    }
}
