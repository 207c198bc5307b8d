package com.calnolio.sarah.shared.log.model.logback.filter.appender;

import ch.qos.logback.classic.filter.LevelFilter;
import ch.qos.logback.classic.filter.ThresholdFilter;
import ch.qos.logback.core.filter.EvaluatorFilter;
import ch.qos.logback.core.filter.Filter;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

/**
 * Enum class to store and map supported `extends {@link ch.qos.logback.core.filter.Filter}` classes
 * of type {@link LNAppenderFilter}.
 */
public enum LNAppenderFilterType {

    /**
     * Each constant pairs a logback filter class with a constructor of its mapping. A filter class
     * without an entry here makes lookup return null.
     */
    EVALUATOR_APPENDER_FILTER(
            EvaluatorFilter.class,
            EvaluatorLNAppenderFilter::new
    ),
    LEVEL_APPENDER_FILTER(
            LevelFilter.class,
            LevelLNAppenderFilter::new
    ),
    THRESHOLD_APPENDER_FILTER(
            ThresholdFilter.class,
            ThresholdLNAppenderFilter::new
    );

    /** A reference to {@link LNAppenderFilterType#values()} */
    public static LNAppenderFilterType[] VALUES = LNAppenderFilterType.values();

    /** Holds the class name of the mapped {@link Filter} */
    public final String className;

    /** Holds a {@link Supplier} to generate a new {@link LNAppenderFilter} */
    public final Supplier<LNAppenderFilter> supplier;

    /**
     * Looks up the corresponding {@link LNAppenderFilter} type for a given {@link Filter} class name
     *
     * @param typeName The class name of a {@link Filter}
     * @return The interface type for the mapped {@link LNAppenderFilter}
     */
    @Nullable
    public static LNAppenderFilter lookup(@Nullable String typeName) {
        // A null or unknown name yields null. Matching is exact and case-sensitive against the
        // fully qualified name, and each hit returns a new instance with default values.
        if (typeName != null)
            for (LNAppenderFilterType type : VALUES)
                if (type.className.equals(typeName))
                    return type.supplier.get();
        return null;
    }

    /**
     * Class constructor sets the {@link #className} and it's corresponding {@link Supplier}
     *
     * @param klass {@link Class} of the mapped {@link Filter}
     * @param supplier {@link Supplier} of the mapped {@link LNAppenderFilter}
     */
    LNAppenderFilterType(Class<? extends Filter> klass, Supplier<LNAppenderFilter> supplier) {
        // getName gives the fully qualified name, which is the form lookup compares against.
        this.className = klass.getName();
        this.supplier = supplier;
    }
}
