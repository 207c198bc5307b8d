/*
 * Marker interface with no members of its own.
 */
package com.calnolio.sarah.shared;

public interface MetaInfoCreatable {
}
