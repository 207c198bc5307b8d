/*
 * Steps of an update in execution order; their ordinals drive rollback and isAfterBlockServer.
 */
package com.calnolio.sarah.server.task.update;

public enum UpdatePhase {
    NONE,
    START_UPDATE,
    CREATE_TEMP_NEW_PROGRAM_DESCRIPTOR_DIR,
    DOWNLOAD_PROGRAM_DESCRIPTOR,
    DOWNLOAD_PROGRAM_RESOURCES,
    BLOCK_SERVER,
    CREATE_TEMP_NEW_VERSION_DIR,
    BACKUP_DATABASES,
    MOVE_VERSION_DIR_TO_PRODUCTIVE;

    /**
     * The comparison is strict: BLOCK_SERVER itself gives false, and CREATE_TEMP_NEW_VERSION_DIR
     * gives true.
     */
    boolean isAfterBlockServer() {
        return this.ordinal() > BLOCK_SERVER.ordinal();
    }
}
