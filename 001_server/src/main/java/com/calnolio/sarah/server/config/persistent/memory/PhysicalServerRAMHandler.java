/*
 * Immutable holder pairing a physical RAM amount in MB with a validity flag; it only stores and
 * returns the two constructor values.
 */
package com.calnolio.sarah.server.config.persistent.memory;

public class PhysicalServerRAMHandler {

    private final int physicalMaxRamInMB;
    private final boolean valid;

    public PhysicalServerRAMHandler(int physicalMaxRamInMB, boolean valid) {
        this.physicalMaxRamInMB = physicalMaxRamInMB;
        this.valid = valid;
    }

    public int getPhysicalMaxRamInMB() {
        return this.physicalMaxRamInMB;
    }

    public boolean isValid() {
        return this.valid;
    }
}
