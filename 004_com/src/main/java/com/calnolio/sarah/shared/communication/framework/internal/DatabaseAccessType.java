package com.calnolio.sarah.shared.communication.framework.internal;

/**
 * Configures accessability of the database while executing the method
 *
 */
public enum DatabaseAccessType {
    /**
     * executing method needs a database reading lock
     */
    READ,
    /**
     * executing method needs a database writing lock, which also includes a reading
     * necessity
     */
    WRITE,
    /**
     * it is safe to execute this method without any database lock
     */
    NONE;
}
