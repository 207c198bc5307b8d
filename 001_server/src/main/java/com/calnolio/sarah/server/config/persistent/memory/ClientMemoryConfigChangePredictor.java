/*
 * Compares a map of proposed memory values with a ClientMemoryConfig and returns one
 * SystemChangeEventInfo per setting that differs, without writing to the config. getDifferences
 * builds a one-shot instance holding the map and timestamp. collectChanges then runs six checks in
 * fixed order, financial, admin and then ATC, each min before its max, and each check appends to
 * the shared list. Every key read must be present with an Integer value, or a Boolean for the
 * relative flags, since each value is cast on retrieval.
 */
package com.calnolio.sarah.server.config.persistent.memory;

import com.calnolio.sarah.server.changeevent.SystemChangeEventInfo;
import com.calnolio.sarah.shared.SarahKeys;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClientMemoryConfigChangePredictor {

    /**
     * Proposed values, keyed by the SarahKeys memory keys; held unchanged for the single pass of
     * collectChanges.
     */
    private final Map<String,Object> values;
    /**
     * Collects the events in check order; this same list is returned to the caller.
     */
    private final List<SystemChangeEventInfo> changeEvents;
    private final long timestamp;

    private ClientMemoryConfigChangePredictor(Map<String,Object> values, long timestamp) {
        this.values = values;
        this.changeEvents = new ArrayList<>();
        this.timestamp = timestamp;
    }

    /**
     * A fresh instance per call keeps events from one comparison out of the next. Example: the
     * current financial max is 2048 and non-relative, and the proposal is 2048 and relative; this
     * yields one max event carrying (2048, true), and no min event if the min is unchanged.
     */
    public static List<SystemChangeEventInfo> getDifferences(Map<String,Object> newValues, ClientMemoryConfig currentMemConfig, long timestamp) {
        return new ClientMemoryConfigChangePredictor(newValues, timestamp).collectChanges(currentMemConfig);
    }

    /**
     * Event order in the result follows this call order, not the order of the map.
     */
    private List<SystemChangeEventInfo> collectChanges(ClientMemoryConfig currentMemConfig) {

        checkFinancialMinMemory(currentMemConfig);
        checkFinancialMaxMemory(currentMemConfig);

        checkAdminMinMemory(currentMemConfig);
        checkAdminMaxMemory(currentMemConfig);

        checkAtcMinMemory(currentMemConfig);
        checkAtcMaxMemory(currentMemConfig);

        return changeEvents;
    }

    private void checkFinancialMinMemory(ClientMemoryConfig currentMemConfig) {
        final int newMinMemory = (int) values.get(SarahKeys.DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.FINANCIAL_CLIENT.MIN_MEMORY);
        // min_memory_in_mb <= max_memory_in_mb is not checked here
        if (currentMemConfig.getLnfcMinMemoryInMB() != newMinMemory) {
            // The min is compared on its own and produces an event carrying only the new min.
            changeEvents.add(MemoryUtil.createMemoryChangeEvent(timestamp, 1071, newMinMemory));
        }
    }

    private void checkFinancialMaxMemory(ClientMemoryConfig currentMemConfig) {
        final int newMaxMemory = (int) values.get(SarahKeys.DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.FINANCIAL_CLIENT.MAX_MEMORY);
        final boolean newMaxMemoryIsRelative = (boolean) values.get(SarahKeys.DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.FINANCIAL_CLIENT.MAX_MEMORY_IS_RELATIVE);
        // The max and its relative flag are compared together and yield a single event that
        // carries both new values, even when only one of them changed.
        if (currentMemConfig.getLnfcMaxMemory() != newMaxMemory ||
            currentMemConfig.isLNFCMaxMemoryRelative() != newMaxMemoryIsRelative) {
            changeEvents.add(MemoryUtil.createMemoryChangeEvent(timestamp, 1059, newMaxMemory, newMaxMemoryIsRelative));
        }
    }

    private void checkAdminMinMemory(ClientMemoryConfig currentMemConfig) {
        final int newMinMemory = (int) values.get(SarahKeys.DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.ADMIN_CLIENT.MIN_MEMORY);
        // min_memory_in_mb <= max_memory_in_mb is not checked here
        if (currentMemConfig.getLnsaMinMemoryInMB() != newMinMemory) {
            changeEvents.add(MemoryUtil.createMemoryChangeEvent(timestamp, 1069, newMinMemory));
        }
    }

    private void checkAdminMaxMemory(ClientMemoryConfig currentMemConfig) {
        final int newMaxMemory = (int) values.get(SarahKeys.DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.ADMIN_CLIENT.MAX_MEMORY);
        final boolean newMaxMemoryIsRelative = (boolean) values.get(SarahKeys.DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.ADMIN_CLIENT.MAX_MEMORY_IS_RELATIVE);
        if (currentMemConfig.getLnsaMaxMemory() != newMaxMemory ||
            currentMemConfig.isLNSAMaxMemoryRelative() != newMaxMemoryIsRelative) {
            changeEvents.add(MemoryUtil.createMemoryChangeEvent(timestamp, 1057, newMaxMemory, newMaxMemoryIsRelative));
        }
    }

    /**
     * The ATC checks follow the same rules as the client checks: a lone min event and a combined
     * max-and-flag event.
     */
    private void checkAtcMinMemory(ClientMemoryConfig currentMemConfig) {
        final int newMinMemory = (int) values.get(SarahKeys.DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.ATC.MIN_MEMORY);
        if (currentMemConfig.getAtcMinMemoryInMB() != newMinMemory) {
            changeEvents.add(MemoryUtil.createMemoryChangeEvent(timestamp, 1070, newMinMemory));
        }
    }

    private void checkAtcMaxMemory(ClientMemoryConfig currentMemConfig) {
        final int newMaxMemory = (int) values.get(SarahKeys.DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.ATC.MAX_MEMORY);
        final boolean newMaxMemoryIsRelative = (boolean) values.get(SarahKeys.DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.ATC.MAX_MEMORY_IS_RELATIVE);
        if (currentMemConfig.getAtcMaxMemory() != newMaxMemory ||
            currentMemConfig.isATCMaxMemoryRelative() != newMaxMemoryIsRelative) {
            changeEvents.add(MemoryUtil.createMemoryChangeEvent(timestamp, 1058, newMaxMemory, newMaxMemoryIsRelative));
        }
    }
}
