/*
 * Lifecycle of an Updater; rollback does nothing in SUCCEEDED or FAILED.
 */
package com.calnolio.sarah.server.task.update;

public enum UpdateState {
    INIT,
    RUNNING,
    SUCCEEDED,
    FAILED;

}
