/*
 * Models logback's MarkerFilter as a matching turbo filter that adds a single marker name. Both
 * serialization and parsing call the MatchingLNTurboFilter step first. So the OnMatch and
 * OnMismatch children come before the Marker child, and the replies are restored before the
 * marker.
 */
package com.calnolio.sarah.shared.log.model.logback.filter.turbo;

import ch.qos.logback.classic.turbo.MarkerFilter;

import java.util.Objects;
import java.util.Optional;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public final class MarkerLNTurboFilter extends MatchingLNTurboFilter {

    /**
     * Empty until it is set or read from a Marker child.
     */
    @NotNull
    private String marker;

    public MarkerLNTurboFilter() {
        super(MarkerFilter.class);
        this.marker = "";
    }

    public MarkerLNTurboFilter(final @NotNull MarkerLNTurboFilter filter) {
        super(filter);
        this.marker = filter.marker;
    }

    @Override @NotNull
    public LNTurboFilter createCopy() {
        return new MarkerLNTurboFilter(this);
    }

    @Override
    public @NotNull LNElement finishGetLNElement(final @NotNull LNElement element) {
        // The parent step returns the element it was passed, so the Marker child follows the two
        // reply children.
        LNElement parentsElement = super.finishGetLNElement(element);
        addChild(parentsElement, MARKER_NAME, marker);
        return parentsElement;
    }

    @Override
    public void finishInitByLNElement(final @NotNull LNElement element) {
        super.finishInitByLNElement(element);
        // A null parse result keeps the previous marker, so a fresh instance stays at the empty
        // string.
        marker = Optional.ofNullable(parseChildString(element, MARKER_NAME)).orElse(marker);
    }

    @NotNull
    public String getMarker() {
        return marker;
    }

    public void setMarker(final @NotNull String marker) {
        this.marker = marker;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The parent chain compares the class name and the replies before the marker is checked.
        if (!super.equals(o)) return false;
        final MarkerLNTurboFilter that = (MarkerLNTurboFilter) o;
        return marker.equals(that.marker);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), marker);
    }

    @Override
    public String toString() {
        return "MarkerLNTurboFilter{" +
                "klass='" + getKlass() + '\'' +
                ", onMatch=" + getOnMatch() +
                ", onMismatch=" + getOnMismatch() +
                ", marker='" + marker + '\'' +
                '}';
    }

    public static final String MARKER_NAME = "Marker";
}
