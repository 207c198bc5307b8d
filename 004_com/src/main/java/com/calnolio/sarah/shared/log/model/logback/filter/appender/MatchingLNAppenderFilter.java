package com.calnolio.sarah.shared.log.model.logback.filter.appender;

import ch.qos.logback.core.filter.AbstractMatcherFilter;

import com.calnolio.sarah.shared.log.model.logback.filter.util.FilterReply;

import java.util.Objects;
import java.util.Optional;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * Configuration mapping for all classes extending
 * <a href="https://logback.qos.ch/apidocs/ch/qos/logback/core/filter/AbstractMatcherFilter.html" target="_blank">
 *     ch.qos.logback.core.filter.AbstractMatcherFilter
 * </a>
 */
public abstract class MatchingLNAppenderFilter extends LNAppenderFilter {

    /** A constant of the name to find a nested `onMatch`-node */
    public static final String ON_MATCH_NAME = "OnMatch";
    /** A constant of the name to find a nested `onMismatch`-node */
    public static final String ON_MISMATCH_NAME = "OnMismatch";

    /** Holds the onMatch-value as a {@link FilterReply} */
    @NotNull
    private FilterReply onMatch;
    /** Holds the onMismatch-value as a {@link FilterReply} */
    @NotNull
    private FilterReply onMismatch;

    /**
     * Restricted to AbstractMatcherFilter subclasses, since those are the logback filters that
     * carry onMatch and onMismatch replies. Both replies default to NEUTRAL.
     */
    MatchingLNAppenderFilter(Class<? extends AbstractMatcherFilter> klass) {
        super(klass);
        this.onMatch = FilterReply.NEUTRAL;
        this.onMismatch = FilterReply.NEUTRAL;
    }

    MatchingLNAppenderFilter(MatchingLNAppenderFilter filter) {
        super(filter);
        this.onMatch = filter.onMatch;
        this.onMismatch = filter.onMismatch;
    }

    /**
     * Adds all additional values needed to an {@link LNElement}
     *
     * @param node The node, an {@link LNElement}
     * @return The {@link LNElement} including it's additional data
     */
    @NotNull
    @Override
    public LNElement finishGetLNElement(@NotNull LNElement node) {
        // Children are added to the given element and that same element is returned. Subclasses
        // rely on this and append their own children after these two.
        addChild(node, ON_MATCH_NAME, onMatch);
        addChild(node, ON_MISMATCH_NAME, onMismatch);
        return node;
    }

    /**
     * Initializes additional values needed from the given {@link LNElement}
     *
     * @param parentNode The parent {@link LNElement}
     */
    @Override
    public void finishInitByLNElement(@NotNull LNElement parentNode) {
        // Each reply is read on its own. When parseChild yields null, the current value is kept
        // (NEUTRAL for a new instance), so a node naming only OnMatch leaves onMismatch unchanged.
        this.onMatch = Optional.ofNullable(
                parseChild(parentNode, ON_MATCH_NAME, FilterReply::lookup)
        ).orElse(this.onMatch);
        this.onMismatch = Optional.ofNullable(
                parseChild(parentNode, ON_MISMATCH_NAME, FilterReply::lookup)
        ).orElse(this.onMismatch);
    }

    /**
     * Gets {@link #onMatch}
     *
     * @return The {@link FilterReply} stored in {@link #onMatch}
     */
    @NotNull
    public final FilterReply getOnMatch() {
        return onMatch;
    }

    /**
     * Sets {@link #onMatch}
     */
    public final void setOnMatch(@NotNull FilterReply onMatch) {
        this.onMatch = onMatch;
    }

    /**
     * Gets {@link #onMismatch}
     *
     * @return The {@link FilterReply} stored in {@link #onMismatch}
     */
    @NotNull
    public final FilterReply getOnMismatch() {
        return onMismatch;
    }

    /**
     * Sets {@link #onMismatch}
     */
    public final void setOnMismatch(@NotNull FilterReply onMismatch) {
        this.onMismatch = onMismatch;
    }

    /**
     * Checks if the given {@link Object} is equal to the current {@link MatchingLNAppenderFilter}
     *
     * @param other The {@link Object} to check
     * @return {@code true} if the two {@link Object} are logically equal, else {@code false}
     */
    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        // super.equals has already required the same klass.
        if (other == null
                || getClass() != other.getClass()
                || !super.equals(other))
            return false;
        MatchingLNAppenderFilter that = (MatchingLNAppenderFilter) other;
        // Both replies must be the same for the filters to be equal.
        return onMatch == that.onMatch && onMismatch == that.onMismatch;
    }

    /**
     * Gets the hashCode of the current {@link MatchingLNAppenderFilter}
     *
     * @return The hashCode of the current {@link MatchingLNAppenderFilter}
     */
    @Override
    public int hashCode() {
        // Includes klass through the super hash so it stays consistent with equals.
        return Objects.hash(super.hashCode(), onMatch, onMismatch);
    }

    /**
     * Gets a {@link String} representation of the current {@link MatchingLNAppenderFilter}
     *
     * @return The {@link String} representation
     */
    @Override
    public String toString() {
        return "MatchingLNAppenderFilter{" +
                "klass='" + getKlass() + '\'' +
                ", onMatch=" + onMatch +
                ", onMismatch=" + onMismatch +
                '}';
    }
}
