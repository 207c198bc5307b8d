/*
 * Describes one change to a log entry model for listeners. The action code picks the constructor,
 * and with it the payload kept in the inherited value. A total change carries nothing, a category
 * deletion carries the category prefix, and append and delete carry the affected entries.
 */
package com.calnolio.sarah.shared.datamodel;

import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

import java.util.List;

import ln.base_log.LogEntryIF;

/**
 * DataModelEvent for LogEntryDataModels
 */
public class LogEntryDataModelEvent extends DataModelEvent
{
    /**
     * LogEntryDataModelUpdate uses these constants directly as its operation types, so a value
     * changed here changes both sides.
     */
    public final static byte LOG_ENTRIES_APPENDED = 1; // add entries to end of current log
    public final static byte LOG_TOTAL_CHANGE = 2; // set to new log view
    public final static byte LOG_CATEGORY_DELETED = 3; // delete all entries for that category
    public final static byte LOG_ENTRIES_DELETED = 4; // delete given entries
    
    public LogEntryDataModelEvent(DataModelGeneratorParameter dataModelGeneratorParameter,
            byte actionType)
    {
        super(dataModelGeneratorParameter, actionType, null); 
    }
    
    public LogEntryDataModelEvent(DataModelGeneratorParameter dataModelGeneratorParameter,
            byte actionType, String category)
    { 
        super(dataModelGeneratorParameter, actionType, category); 
    }
    
    public LogEntryDataModelEvent(DataModelGeneratorParameter dataModelGeneratorParameter,
            byte actionType, List<? extends LogEntryIF> logEntries)
    { 
        super(dataModelGeneratorParameter, actionType, logEntries); 
    }
    
    /**
     * Meaningful only for LOG_CATEGORY_DELETED events; a list payload makes this cast throw
     * ClassCastException.
     */
    public String getCategory()
    {
        return (String) value;
    }
    
    /**
     * Returns null for total-change events, which carry no entries.
     */
    public List<? extends LogEntryIF> getLogEntries()
    {
        return (List<? extends LogEntryIF>) value;
    }
}
