package com.calnolio.sarah.shared.log.model.logback.appender;

import ch.qos.logback.core.ConsoleAppender;
import ch.qos.logback.core.FileAppender;
import ch.qos.logback.core.OutputStreamAppender;
import ch.qos.logback.core.rolling.RollingFileAppender;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

/**
 * This Enum-class represents the class attribute value of the LNAppender.
 */
public enum LNAppenderType {

    CONSOLE(ConsoleAppender.class, ConsoleLNAppender::new),
    FILE(FileAppender.class, FileLNAppender::new),
    ROLLING_FILE(RollingFileAppender.class, RollingFileLNAppender::new);

    /**
     * Cache for the appender entities.
     */
    public static LNAppenderType[] VALUES = LNAppenderType.values();
    /**
     * A reference to the class of the appender.
     */
    public final Class<? extends OutputStreamAppender> klass;
    /**
     * A LNAppender Constructor.
     */
    public final Supplier<LNAppender> constructor;

    /**
     * Constructor.
     *
     * @param klass       A reference to the class of the appender.
     * @param constructor A LNAppender Constructor.
     */
    LNAppenderType(final Class<? extends OutputStreamAppender> klass, final Supplier<LNAppender> constructor) {
        // klass must be unique per constant, because lookup returns the first exact name match.
        this.klass = klass;
        this.constructor = constructor;
    }

    /**
     * Retrieves the enum-variant with the given class.
     *
     * @param klass The class associated with the appender.
     * @return The variant with the given class with an empty appender instantiated with it.
     */
    public static LNAppender lookup(@Nullable final String klass) {
        // Matching uses the full class name and returns a new default-initialised appender on each
        // call, e.g. "ch.qos.logback.core.FileAppender" gives a new FileLNAppender. A subclass
        // name or null gives null.
        if (klass != null) {
            for (LNAppenderType atype : VALUES) {
                if (atype.klass.getName().equals(klass)) {
                    return atype.constructor.get();
                }
            }
        }
        return null;
    }
}
