/*
 * Queues changes to a log entry model and applies them later, producing one event per change. Each
 * public method records an operation tagged with a LogEntryDataModelEvent constant and its
 * argument. When the inherited machinery calls update with the model, the operation casts its
 * stored data to the type that code expects, performs the change and returns the matching event. A
 * merged event is always a plain total change with no payload.
 */
package com.calnolio.sarah.shared.datamodel;

import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

import java.util.List;

import ln.base_log.LogEntryIF;

/**
 * DataModelUpdate for LogEntryDataModels
 */
public class LogEntryDataModelUpdate extends AbstractDataModelUpdate
{
    public LogEntryDataModelUpdate(DataModelGeneratorParameter dataModelGeneratorParameter)
    {
        super(dataModelGeneratorParameter);
    }
    
    public void logCategoryDeleted(String category)
    {
        LogEntryUpdateOperation update = new LogEntryUpdateOperation();
        update.type = LogEntryDataModelEvent.LOG_CATEGORY_DELETED;
        update.data = category;
        addOperation(update);
    }
    
    public void logEntriesDeleted(List<? extends LogEntryIF> deletedLogEntries)
    {
        LogEntryUpdateOperation update = new LogEntryUpdateOperation();
        update.type = LogEntryDataModelEvent.LOG_ENTRIES_DELETED;
        update.data = deletedLogEntries;
        addOperation(update);
    }
    
    public void logTotalChange(List<? extends LogEntryIF> newEntries)
    {
        LogEntryUpdateOperation update = new LogEntryUpdateOperation();
        update.type = LogEntryDataModelEvent.LOG_TOTAL_CHANGE;
        update.data = newEntries;
        addOperation(update);
    }
    
    public void logEntriesAppended(List<? extends LogEntryIF> newEntries)
    {
        LogEntryUpdateOperation update = new LogEntryUpdateOperation();
        update.type = LogEntryDataModelEvent.LOG_ENTRIES_APPENDED;
        update.data = newEntries;
        addOperation(update);
    }
    
    /**
     * Ignores the individual events: whatever was merged, listeners get a single LOG_TOTAL_CHANGE
     * with no payload and no detail of what changed.
     */
    @Override
    protected DataModelEvent getSingleDataModelEvent(List eventList)
    {
        return new LogEntryDataModelEvent(getDataModelKey(), LogEntryDataModelEvent.LOG_TOTAL_CHANGE); 
    }
    
    private class LogEntryUpdateOperation implements AbstractDataModelUpdate.UpdateOperation
    { 
        private byte type;
        /**
         * Holds either a category String or a list of entries, depending on type. A list is stored
         * by reference, so it is read when update runs, not when it is recorded.
         */
        private Object data;
        
        public DataModelEvent update(DataModel dataModel)
        {
            LogEntryDataModel dm = (LogEntryDataModel) dataModel;
            
            DataModelGeneratorParameter key = getDataModelKey();
            
            switch (type)
            {
                case LogEntryDataModelEvent.LOG_ENTRIES_APPENDED:
                    // The same list object goes both into the model and into the event.
                    dm.appendLogEntries((List<LogEntryIF>) data);
                    return new LogEntryDataModelEvent(key, type, (List<LogEntryIF>) data);
            
                case LogEntryDataModelEvent.LOG_TOTAL_CHANGE:
                    dm.totalChange((List<LogEntryIF>) data);
                    // The event carries no entries, so the new content is only available from the
                    // model.
                    return new LogEntryDataModelEvent(key, type);
                    
                case LogEntryDataModelEvent.LOG_CATEGORY_DELETED:
                    // The event carries the category prefix that was used for the deletion.
                    dm.deleteCategory((String) data);
                    return new LogEntryDataModelEvent(key, type, (String) data);
                    
                case LogEntryDataModelEvent.LOG_ENTRIES_DELETED:
                    dm.deleteLogEntries((List<LogEntryIF>) data);
                    return new LogEntryDataModelEvent(key, type, (List<LogEntryIF>) data);
                
                default:
                    throw new IllegalArgumentException("wrong actionType = " + type);
            }
        }
    }
}
