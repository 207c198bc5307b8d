package com.calnolio.sarah.server.config.server;

import com.calnolio.program.RamSettings;
import com.calnolio.sarah.server.changeevent.SystemChangeEventInfo;
import com.calnolio.sarah.server.config.persistent.memory.MemoryUtil;
import com.calnolio.sarah.shared.SarahKeys;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * This class is responsible for server configuration changes.
 *
 */

public class ServerConfigController {
    /**
     * This map must hold an Integer for MAX_MEMORY and MIN_MEMORY and a Boolean for
     * MAX_MEMORY_IS_RELATIVE. A missing key fails when the cast unboxes null.
     */
    private final Map<String, Object> configValues;
    /**
     * The check methods fill this list. The returned list is an unmodifiable view, so later
     * additions show through it.
     */
    private final List<SystemChangeEventInfo> differences;
    private final long changeTimestamp;

    public ServerConfigController(Map<String, Object> configValues, long changeTimestamp)
    {
        this.configValues = configValues;
        differences = new ArrayList<>();
        this.changeTimestamp = changeTimestamp;
    }

    /**
     * Returns the differences between the stored memory settings and the
     * memory settings actually used in the runtime session of the context's system.
     * @param usedRamSettings - runtime session memory settings
     * @return a list containing the differences between persistent and runtime memory settings
     * @throws IOException
     */
    public List<SystemChangeEventInfo> getDifferencesComparedTo(@NotNull RamSettings usedRamSettings) throws IOException
    {
        // The max check runs first, so a max heap difference comes before a min heap difference in
        // the list.
        this.checkMaxMemory(usedRamSettings);
        this.checkMinMemory(usedRamSettings);

        return Collections.unmodifiableList( differences );
    }

    /**
     * Adds a new {@code SystemChangeEventInfo} to the list of differences if the max memory heap size of the system has changed.
     * @param usedRamSettings - runtime session memory RamSettings
     */
    private void checkMaxMemory(RamSettings usedRamSettings)
    {
        int storedMaxMem = (int) configValues.get(SarahKeys.DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.SERVER.MAX_MEMORY);
        boolean storedMaxMemIsRelative = (boolean) configValues.get(SarahKeys.DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.SERVER.MAX_MEMORY_IS_RELATIVE);

        // A non-zero relative size means the relative setting is in use, and only that value is
        // compared. Example: stored 50 and relative, runtime rel 50 gives no difference. Stored 50
        // and absolute, runtime rel 50 differs because the flags differ.
        boolean usedMemIsRelative = usedRamSettings.maxHeapSizeRel != 0;
        int usedMaxMem = usedMemIsRelative ? usedRamSettings.maxHeapSizeRel : usedRamSettings.maxHeapSize;

        // The event carries the stored values, not the runtime ones.
        if(storedMaxMem != usedMaxMem || storedMaxMemIsRelative != usedMemIsRelative)
            this.differences.add(MemoryUtil.createMemoryChangeEvent(changeTimestamp, 1056, storedMaxMem, storedMaxMemIsRelative));
    }

    /**
     * Adds a new {@code SystemChangeEventInfo} to the list of differences if the min memory heap size of the system has changed.
     * @param usedRamSettings - runtime session memory settings
     */
    private void checkMinMemory(RamSettings usedRamSettings)
    {
        int storedMinMem = (int) configValues.get(SarahKeys.DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.SERVER.MIN_MEMORY);

        // The min heap size is always compared as an absolute value.
        if(storedMinMem != usedRamSettings.minHeapSize)
            this.differences.add(MemoryUtil.createMemoryChangeEvent(changeTimestamp, 1068, storedMinMem));
    }

}
