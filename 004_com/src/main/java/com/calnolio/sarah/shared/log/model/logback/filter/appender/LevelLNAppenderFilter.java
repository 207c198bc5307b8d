package com.calnolio.sarah.shared.log.model.logback.filter.appender;

import ch.qos.logback.classic.filter.LevelFilter;

import com.calnolio.sarah.shared.log.model.logback.setting.LogLevel;

import java.util.Objects;
import java.util.Optional;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * Configuration mapping for a
 * <a href="https://logback.qos.ch/apidocs/ch/qos/logback/classic/filter/LevelFilter.html" target="_blank">
 *     ch.qos.logback.classic.filter.LevelFilter
 * </a>
 *
 * This filter is of type matching
 */
public final class LevelLNAppenderFilter extends MatchingLNAppenderFilter {

    /** A constant of the name of the included {@link LogLevel} while mapping to an <code><ln:node></code> */
    public static final String LEVEL_NAME = "level";

    /** Holds the {@link LogLevel} */
    @NotNull
    private LogLevel level;

    /**
     * Defaults are level INFO and both replies NEUTRAL, so a node without a level child maps to
     * INFO.
     */
    public LevelLNAppenderFilter() {
        super(LevelFilter.class);
        level = LogLevel.INFO;
    }

    public LevelLNAppenderFilter(LevelLNAppenderFilter filter) {
        super(filter);
        this.level = filter.level;
    }

    @NotNull
    @Override
    public LNAppenderFilter createCopy() {
        return new LevelLNAppenderFilter(this);
    }

    /**
     * Adds all stored values to the given {@link LNElement}
     *
     * @param parent The `node`, an {@link LNElement}
     * @return The {@link LNElement}
     */
    @NotNull
    @Override
    public LNElement finishGetLNElement(@NotNull LNElement parent) {
        // The superclass adds OnMatch and OnMismatch to the given element and returns it, so level
        // is written as the third child of the same node.
        LNElement node = super.finishGetLNElement(parent);
        addChild(node, LEVEL_NAME, level);
        return node;
    }

    /**
     * Initializes all values needed from the given {@link LNElement}
     *
     * @param parent The parent {@link LNElement}
     */
    @Override
    public void finishInitByLNElement(@NotNull LNElement parent) {
        // Replies are read first. When parseChild yields null for level, the current level is
        // kept, which is INFO for a new instance.
        super.finishInitByLNElement(parent);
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
    public LogLevel getLevel() {
        return level;
    }

    /**
     * Sets {@link #level}
     */
    public void setLevel(@NotNull LogLevel level) {
        this.level = level;
    }

    /**
     * Checks if the given {@link Object} is equal to the current {@link LevelLNAppenderFilter}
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
        )
            return false;
        LevelLNAppenderFilter that = (LevelLNAppenderFilter) other;
        // super.equals has already compared class, klass and both replies, so only level is left
        // to compare.
        return level == that.level;
    }

    /**
     * Gets the hashCode of the current {@link LevelLNAppenderFilter}
     *
     * @return The hashCode of the current {@link LevelLNAppenderFilter}
     */
    @Override
    public int hashCode() {
        // Includes the super hash so it stays consistent with equals, which also compares klass
        // and both replies.
        return Objects.hash(super.hashCode(), level);
    }

    /**
     * Gets a {@link String} representation of the current {@link LevelLNAppenderFilter}
     *
     * @return The {@link String} representation
     */
    @Override
    public String toString() {
        return "LevelLNAppenderFilter{" +
                "klass='" + getKlass() + '\'' +
                ", onMatch=" + getOnMatch() +
                ", onMismatch=" + getOnMismatch() +
                ", level=" + level +
                '}';
    }
}
