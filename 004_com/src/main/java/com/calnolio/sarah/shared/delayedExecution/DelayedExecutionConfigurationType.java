/*
 * Names the kinds of delayed execution. safeValueOf maps a stored name back to a constant and
 * returns LEGACY_FAIL for a null or unknown name instead of throwing.
 */
package com.calnolio.sarah.shared.delayedExecution;

public enum DelayedExecutionConfigurationType {
    MERGE,
    SYNCHRONIZE_TIME_LEVEL,
    SYNCHRONIZE_ALL_TIME_LEVELS,
    CREATE_TIME_LEVEL,
    SET_TIME_LEVEL_MONTH_INTERVAL,
    UPDATE_TIME_LEVEL,
    PASTE_POSITIONS_OR_ACCOUNTS,
    PASTE_ORGANIZATION_ELEMENTS,
    DELETE_ELEMENTS,
    LEGACY_FAIL;

    public static DelayedExecutionConfigurationType safeValueOf(String name) {
        try {
            return valueOf(name);
        } catch (NullPointerException | IllegalArgumentException e) {
            return LEGACY_FAIL;
        }
    }
}
