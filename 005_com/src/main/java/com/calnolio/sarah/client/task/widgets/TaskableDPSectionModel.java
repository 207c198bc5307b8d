package com.calnolio.sarah.client.task.widgets;

/**
 * Represents a DP section model for taskables.
 */
public interface TaskableDPSectionModel {

    /**
     * Sets the taskable view context for this model.
     *
     * @param taskableViewContext the view context for this model
     */
    void setTaskableContext(TaskableViewContext taskableViewContext);

}
