/*
 * Offers extra search filters for the task section, one for each of three task states: opened, in
 * process and finished. A filter is offered only when the view config's task-state list lacks its
 * state. When applied while enabled, a filter copies the current list, appends its state and
 * writes the new list back through setTaskViewConfigTaskStates. These filters therefore only ever
 * add states and never remove them.
 */
package com.calnolio.sarah.client.task;

import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;
import com.calnolio.lisa.applicationframe.section.DefaultExplorerDetailSection;
import com.calnolio.lisa.widgets.search.SearchFilter;
import com.calnolio.sarah.client.view.ViewModelSearchProvider;
import com.calnolio.sarah.shared.datamodel.task.TaskState;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.i18n.UIText;

/**
 * Search provider subclass for the task section, used to add additional filters according to the task states.
 */
public class TaskSectionSearchProvider extends ViewModelSearchProvider
{
    /**
     * Creates a new instance for the given section.
     * 
     * @param section the section
     */
    public TaskSectionSearchProvider(DefaultExplorerDetailSection section)
    {
        super(section);
    }
    
    @Override
    protected List<SearchFilter> getSearchFilters()
    {
        // The capacity of 3 matches the three possible filters. If the list already holds all
        // three states, the result is an empty list.
        List<SearchFilter> filters = new ArrayList<SearchFilter>(3);
        // The list is read once, when the filters are built. Each filter reads it again when it is
        // applied.
        List<Byte> taskStates = getSection().getExplorerContext().getAppFrameViewConfig().getTaskViewConfig().getTaskStateList();
        
        if (!taskStates.contains(TaskState.STATE_OPENED))
        {
            filters.add(new NotStartedTasksFilter());
        }
        if (!taskStates.contains(TaskState.STATE_IN_PROCESS))
        {
            filters.add(new InProgressTasksFilter());
        }
        if (!taskStates.contains(TaskState.STATE_FINISHED))
        {
            filters.add(new FinishedTasksFilter());
        }
        return filters;
    }

    /**
     * Offered only while STATE_OPENED is missing. applyFilter checks again, because the list may
     * have gained the state between creation and application.
     */
    private class NotStartedTasksFilter extends SearchFilter
    {
        private NotStartedTasksFilter()
        {
            super(UIText.DE("Nicht begonnene Aufgaben anzeigen"));
        }

        @Override
        public void applyFilter()
        {
            // A disabled filter leaves the view config unchanged.
            if (isEnabled())
            {
                AppFrameViewConfig viewConfig = 
                    getSection().getExplorerContext().getAppFrameViewConfig();
                // The stored list is copied, so it is not changed directly. The new state takes
                // effect only through the setter call.
                List<Byte> taskStates = new ArrayList<Byte>(viewConfig.getTaskViewConfig().getTaskStateList());
                
                if (!taskStates.contains(TaskState.STATE_OPENED))
                {
                    taskStates.add(TaskState.STATE_OPENED);
                    viewConfig.setTaskViewConfigTaskStates(taskStates);
                }
            }
        }
    }
    
    /**
     * Same pattern as the not-started filter, but for STATE_IN_PROCESS.
     */
    private class InProgressTasksFilter extends SearchFilter
    {
        private InProgressTasksFilter()
        {
            super(UIText.DE("in Arbeit befindliche Aufgaben anzeigen"));
        }

        @Override
        public void applyFilter()
        {
            if (isEnabled())
            {
                AppFrameViewConfig viewConfig = 
                    getSection().getExplorerContext().getAppFrameViewConfig();
                List<Byte> taskStates = new ArrayList<Byte>(viewConfig.getTaskViewConfig().getTaskStateList());
                
                if (!taskStates.contains(TaskState.STATE_IN_PROCESS))
                {
                    taskStates.add(TaskState.STATE_IN_PROCESS);
                    viewConfig.setTaskViewConfigTaskStates(taskStates);
                }
            }
        }
    }
    
    /**
     * Same pattern as the not-started filter, but for STATE_FINISHED.
     */
    private class FinishedTasksFilter extends SearchFilter
    {
        private FinishedTasksFilter()
        {
            super(UIText.DE("Beendete Aufgaben anzeigen"));
        }

        @Override
        public void applyFilter()
        {
            if (isEnabled())
            {
                AppFrameViewConfig viewConfig = 
                    getSection().getExplorerContext().getAppFrameViewConfig();
                List<Byte> taskStates = new ArrayList<Byte>(viewConfig.getTaskViewConfig().getTaskStateList());
                
                if (!taskStates.contains(TaskState.STATE_FINISHED))
                {
                    taskStates.add(TaskState.STATE_FINISHED);
                    viewConfig.setTaskViewConfigTaskStates(taskStates);
                }
            }
        }
    }
}
