package com.calnolio.sarah.shared.log.model.logback.filter.appender;

import ch.qos.logback.core.filter.Filter;

import com.calnolio.sarah.shared.log.model.InheritedConfigPersistable;

import java.util.Objects;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * Configuration mapping for all classes extending
 * <a href="https://logback.qos.ch/apidocs/ch/qos/logback/core/filter/Filter.html" target="_blank">
 *     ch.qos.logback.core.filter.Filter
 * </a>
 *
 */
public abstract class LNAppenderFilter implements InheritedConfigPersistable<LNAppenderFilter> {

    /** A constant declaring the node title of an <code><ln:node></code> */
    public static final String NODE_TITLE = "filter";

    /** A constant of the attribute name holding the filter class */
    public static final String CLASS_NAME = "class";

    /** Stores a {@link String} of the filter class */
    @NotNull
    private final String klass;

    /**
     * Package-private, so only filter types in this package can extend it. klass holds the fully
     * qualified name, e.g. ch.qos.logback.classic.filter.LevelFilter.
     */
    LNAppenderFilter(Class<? extends Filter> klass) {
        this.klass = klass.getName();
    }

    LNAppenderFilter(LNAppenderFilter filter) {
        this.klass = filter.klass;
    }

    /**
     * Maps all stored values to a new {@link LNElement}
     *
     * @return The {@link LNElement}
     */
    @NotNull
    @Override
    public LNElement getLNElement() {
        // This writes the filter node and its class attribute, then each subclass adds its own
        // children in finishGetLNElement.
        LNElement parent = new LNElement(NODE_TITLE);
        addAttribute(parent, CLASS_NAME, klass);
        return finishGetLNElement(parent);
    }

    /**
     * Initializes all values needed from the given {@link LNElement}
     *
     * @param parent The parent {@link LNElement}
     */
    @Override
    public void initByLNElement(@NotNull LNElement parent) {
        // The class attribute is never read back. klass is final and fixed by the constructor, so
        // the matching subclass has to be chosen before this call, for instance through
        // LNAppenderFilterType.lookup.
        finishInitByLNElement(parent);
    }

    /**
     * Gets {@link #klass}
     *
     * @return The {@link String} stored in {@link #klass}
     */
    @NotNull
    public String getKlass() {
        return klass;
    }

    /**
     * Checks if the given {@link Object} is equal to the current {@link LNAppenderFilter}
     *
     * @param other The {@link Object} to check
     * @return {@code true} if the two {@link Object} are logically equal, else {@code false}
     */
    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        // Exact runtime class comparison: filters of different subclasses are never equal, even
        // with the same klass.
        if (other == null || getClass() != other.getClass())
            return false;
        LNAppenderFilter that = (LNAppenderFilter) other;
        return klass.equals(that.klass);
    }

    /**
     * Gets the hashCode of the current {@link LNAppenderFilter}
     *
     * @return The hashCode of the current {@link LNAppenderFilter}
     */
    @Override
    public int hashCode() {
        return Objects.hash(klass);
    }

    /**
     * Gets a {@link String} representation of the current {@link LNAppenderFilter}
     *
     * @return The {@link String} representation
     */
    @Override
    public String toString() {
        return "LNAppenderFilter{" +
                "klass='" + klass + '\'' +
                '}';
    }
}
