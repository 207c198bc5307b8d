package com.calnolio.sarah.database.model.master_slave;

/**
 * Marker for slaves without change events of their own.
 */
public interface TransitionSlaveWithoutChangeEventsCapable {
}
