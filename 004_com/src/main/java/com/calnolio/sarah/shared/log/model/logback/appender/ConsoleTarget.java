package com.calnolio.sarah.shared.log.model.logback.appender;

import org.jetbrains.annotations.Nullable;

/**
 * This Enum-class represents the target value of the ConsoleLNAppender.
 */
public enum ConsoleTarget {

    /**
     * The strings are the exact texts accepted by lookup and written by ConsoleLNAppender.
     */
    OUT("System.out"), ERR("System.err");

    /**
     * Cache for the console target entities.
     */
    public static final ConsoleTarget[] TARGETS = ConsoleTarget.values();

    /**
     * The name of the target in the Logging Framework.
     */
    public final String printStreamName;

    /**
     * Constructor.
     *
     * @param printStreamName The name of the target in the Logging Framework.
     */
    private ConsoleTarget(final String printStreamName) {
        this.printStreamName = printStreamName;
    }

    /**
     * Retrieves the enum-variant with the given name.
     *
     * @param name The name.
     * @return The variant with the given name.
     */
    @Nullable
    public static ConsoleTarget lookup(@Nullable final String name) {
        // Matching is exact and case-sensitive: "System.err" gives ERR, while "system.err", any
        // other text or null gives null.
        if (name != null) {
            for (ConsoleTarget t : TARGETS) {
                if (t.printStreamName.equals(name)) {
                    return t;
                }
            }
        }
        return null;
    }
}
