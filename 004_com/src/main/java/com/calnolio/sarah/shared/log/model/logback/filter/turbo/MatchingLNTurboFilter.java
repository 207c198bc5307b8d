/*
 * Adds the onMatch and onMismatch replies shared by the marker and MDC turbo filter models,
 * sitting between LNTurboFilter and those final classes. finishGetLNElement writes both replies as
 * children, and finishInitByLNElement reads them back through FilterReply.lookup. Subclasses call
 * both methods before handling their own fields. The constructor accepts only logback
 * MatchingFilter subclasses.
 */
package com.calnolio.sarah.shared.log.model.logback.filter.turbo;

import ch.qos.logback.classic.turbo.MatchingFilter;

import com.calnolio.sarah.shared.log.model.logback.filter.util.FilterReply;

import java.util.Objects;
import java.util.Optional;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

abstract class MatchingLNTurboFilter extends LNTurboFilter {

    /**
     * Both replies default to NEUTRAL when built from a class and are copied as they are by the
     * copy constructor.
     */
    @NotNull
    private FilterReply onMatch;
    @NotNull
    private FilterReply onMismatch;

    MatchingLNTurboFilter(final @NotNull Class<? extends MatchingFilter> klass) {
        super(klass);
        this.onMatch = FilterReply.NEUTRAL;
        this.onMismatch = FilterReply.NEUTRAL;
    }

    MatchingLNTurboFilter(final @NotNull MatchingLNTurboFilter filter) {
        super(filter);
        this.onMatch = filter.onMatch;
        this.onMismatch = filter.onMismatch;
    }

    @Override @NotNull
    public LNElement finishGetLNElement(final @NotNull LNElement element) {
        // The reply values themselves are passed to addChild, always in the order OnMatch then
        // OnMismatch.
        addChild(element, ON_MATCH_NAME, onMatch);
        addChild(element, ON_MISMATCH_NAME, onMismatch);
        return element;
    }

    @Override
    public void finishInitByLNElement(final @NotNull LNElement element) {
        // If lookup yields null the current reply is kept, so a fresh instance whose OnMatch child
        // does not resolve stays at NEUTRAL.
        this.onMatch = Optional.ofNullable(parseChild(element, ON_MATCH_NAME, FilterReply::lookup)).orElse(onMatch);
        this.onMismatch = Optional.ofNullable(parseChild(element, ON_MISMATCH_NAME, FilterReply::lookup)).orElse(onMismatch);
    }

    @NotNull
    public FilterReply getOnMatch() {
        return onMatch;
    }

    public void setOnMatch(final @NotNull FilterReply onMatch) {
        this.onMatch = onMatch;
    }

    @NotNull
    public FilterReply getOnMismatch() {
        return onMismatch;
    }

    public void setOnMismatch(final @NotNull FilterReply onMismatch) {
        this.onMismatch = onMismatch;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        final MatchingLNTurboFilter that = (MatchingLNTurboFilter) o;
        // Replies are compared with ==, so two equal instances must hold the very same reply
        // objects.
        return onMatch == that.onMatch && onMismatch == that.onMismatch;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), onMatch, onMismatch);
    }

    @Override
    public String toString() {
        return "MatchingLNTurboFilter{" +
                "klass='" + getKlass() + '\'' +
                ", onMatch=" + onMatch +
                ", onMismatch=" + onMismatch +
                '}';
    }

    public static final String ON_MATCH_NAME = "OnMatch";
    public static final String ON_MISMATCH_NAME = "OnMismatch";
}
