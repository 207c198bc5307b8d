package com.calnolio.sarah.shared.log.model.logback.filter.appender;

import ch.qos.logback.classic.filter.ThresholdFilter;

import com.calnolio.sarah.shared.log.model.logback.setting.LogLevel;

import java.util.Objects;
import java.util.Optional;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * Configuration mapping for a
 * <a href="https://logback.qos.ch/apidocs/ch/qos/logback/classic/filter/ThresholdFilter.html" target="_blank">
 *     ch.qos.logback.classic.filter.ThresholdFilter
 * </a>
 */
public final class ThresholdLNAppenderFilter extends LNAppenderFilter {

    /**
     * A constant of the name of the included {@link LogLevel} while mapping to an <code><ln:node></code>
     */
    public static final String LEVEL_NAME = "level";

    /** Holds the {@link LogLevel} */
    @NotNull
    private LogLevel level;

    /**
     * ThresholdFilter is not an AbstractMatcherFilter, so this class extends LNAppenderFilter
     * directly and has no OnMatch or OnMismatch. Level defaults to INFO.
     */
    public ThresholdLNAppenderFilter() {
        super(ThresholdFilter.class);
        this.level = LogLevel.INFO;
    }

    public ThresholdLNAppenderFilter(ThresholdLNAppenderFilter filter) {
        super(filter);
        this.level = filter.level;
    }

    @NotNull
    @Override
    public final LNAppenderFilter createCopy() {
        // Returns a new instance, so setting the level on the copy leaves this filter unchanged.
        return new ThresholdLNAppenderFilter(this);
    }

    /**
     * Adds all stored values to the given {@link LNElement}
     *
     * @param parent The parent {@link LNElement}
     * @return The {@link LNElement}
     */
    @NotNull
    @Override
    public final LNElement finishGetLNElement(@NotNull LNElement parent) {
        // The level is the only child of the filter node; no reply children are written.
        addChild(parent, LEVEL_NAME, level);
        return parent;
    }

    /**
     * Initializes all values needed from the given {@link LNElement}
     *
     * @param parent The parent {@link LNElement}
     */
    @Override
    public final void finishInitByLNElement(@NotNull LNElement parent) {
        // Only level is read. When parseChild yields null, the current level is kept, which is
        // INFO for a new instance.
        this.level = Optional.ofNullable(
                parseChild(parent, LEVEL_NAME, LogLevel::lookup)
        ).orElse(this.level);
    }

    /**
     * Gets {@link #level}
     *
     * @return The {@link LogLevel} stored in {@link #level}
     */
    @NotNull
    public final LogLevel getLevel() {
        return level;
    }

    /**
     * Sets {@link #level}
     */
    public final void setLevel(@NotNull LogLevel level) {
        this.level = level;
    }

    /**
     * Checks if the given {@link Object} is equal to the current {@link ThresholdLNAppenderFilter}
     *
     * @param other The {@link Object} to check
     * @return {@code true} if the two {@link Object} are logically equal, else {@code false}
     */
    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (other == null
                || getClass() != other.getClass()
                || !super.equals(other)
        ) return false;
        ThresholdLNAppenderFilter that = (ThresholdLNAppenderFilter) other;
        // super.equals has already required the same runtime class and klass, so only level is
        // left to compare.
        return level == that.level;
    }

    /**
     * Gets the hashCode of the current {@link ThresholdLNAppenderFilter}
     *
     * @return The hashCode of the current {@link ThresholdLNAppenderFilter}
     */
    @Override
    public int hashCode() {
        // Includes the super hash so it stays consistent with equals, which also compares klass.
        return Objects.hash(super.hashCode(), level);
    }

    /**
     * Gets a {@link String} representation of the current {@link ThresholdLNAppenderFilter}
     *
     * @return The {@link String} representation
     */
    @Override
    public String toString() {
        return "ThresholdLNAppenderFilter{" +
                "klass='" + getKlass() + '\'' +
                ", level=" + level +
                '}';
    }
}
