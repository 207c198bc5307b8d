/*
 * Holds an ordered list of log entries owned by the model and offers bulk changes: append, replace
 * all, delete by category prefix and delete matching entries. The constructor copies its input,
 * and readers get an unmodifiable view, so the list changes only through these methods. That view
 * still reflects every later change.
 */
package com.calnolio.sarah.shared.datamodel;

import com.calnolio.lisa.log.LogEntry;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ln.base_log.LogEntryIF;

/**
 * DataModel for LogEntries.
 */
public class LogEntryDataModel extends AbstractDataModel
{
    private final List<LogEntryIF> entries;

    public LogEntryDataModel(DataModelGeneratorParameter dataModelGeneratorParameter,
                             List<? extends LogEntryIF> entries)
    {
        super(dataModelGeneratorParameter);
        // Copies so that later changes to the caller's list do not reach the model; a null
        // argument makes the ArrayList constructor throw.
        this.entries = new ArrayList<LogEntryIF>(entries);
    }
    
    public List<LogEntryIF> getLogEntries()
    {
        return Collections.unmodifiableList(entries);
    }
    
    public void appendLogEntries(List<? extends LogEntryIF> newEntries)
    {
        entries.addAll(newEntries);
    }
    
    public void totalChange(List<? extends LogEntryIF> newEntries)
    {
        entries.clear();
        entries.addAll(newEntries);
    }
    
    /**
     * Matches by prefix, so "net" also removes entries of category "network". Each entry is cast
     * to LogEntry, so the list must hold only that implementation.
     */
    public void deleteCategory(String category)
    {
        Iterator<LogEntryIF> iterator = entries.iterator();
        while (iterator.hasNext())
        {
            LogEntry logEntry = (LogEntry) iterator.next();
            if (logEntry.getCategory().startsWith(category))
            {
                iterator.remove();
            }
        }
    }
    
    /**
     * Removes every stored entry that equals any given one, duplicates included; the cost is the
     * stored count times the deleted count.
     */
    public void deleteLogEntries(List<? extends LogEntryIF> deletedEntries)
    {
        Iterator<LogEntryIF> iterator = entries.iterator();
        while (iterator.hasNext())
        {
            LogEntry memberEntry = (LogEntry) iterator.next();
            for (LogEntryIF entry : deletedEntries)
            {
                if (memberEntry.equals(entry))
                {
                    iterator.remove();
                    break;
                }
            }
        }
    }
}
