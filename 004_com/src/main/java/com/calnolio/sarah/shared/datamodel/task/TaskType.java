/*
 * Lists the kinds of task, each flagged as a default-object type or not; only the single-tab and
 * multi-tab default-object kinds set the flag.
 */
package com.calnolio.sarah.shared.datamodel.task;

public enum TaskType {

    TASK_TYPE_GENERAL(false),
    TASK_TYPE_SINGLE_TAB_DEFAULT_OBJECT(true),
    TASK_TYPE_MULTI_TAB_DEFAULT_OBJECT(true),
    TASK_TYPE_FILE_OBJECT(false);

    private boolean isDefaultObject;

    TaskType(boolean isDefaultObject) {
        this.isDefaultObject = isDefaultObject;
    }

    public boolean isDefaultObject() {
        return isDefaultObject;
    }
}
