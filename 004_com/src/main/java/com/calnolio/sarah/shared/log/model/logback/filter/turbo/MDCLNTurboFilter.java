/*
 * Models logback's MDCFilter as a matching turbo filter that also persists an MDC key and the
 * value to compare against. Both writing and reading run the MatchingLNTurboFilter step first. As
 * a result, the element gets OnMatch and OnMismatch children before MDCKey and Value, and the
 * replies are restored before the key and value.
 */
package com.calnolio.sarah.shared.log.model.logback.filter.turbo;

import ch.qos.logback.classic.turbo.MDCFilter;

import java.util.Objects;
import java.util.Optional;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public final class MDCLNTurboFilter extends MatchingLNTurboFilter {

    /**
     * Both strings start empty and stay empty unless they are set or read from a child that parses
     * to a non-null string.
     */
    @NotNull
    private String mdcKey;
    @NotNull
    private String value;

    public MDCLNTurboFilter() {
        super(MDCFilter.class);
        this.mdcKey = "";
        this.value = "";
    }

    public MDCLNTurboFilter(final @NotNull MDCLNTurboFilter filter) {
        super(filter);
        this.mdcKey = filter.mdcKey;
        this.value = filter.value;
    }

    @Override @NotNull
    public LNTurboFilter createCopy() {
        return new MDCLNTurboFilter(this);
    }

    @Override
    public @NotNull LNElement finishGetLNElement(final @NotNull LNElement element) {
        // The parent step returns the same element it was given, so the children added here come
        // after the reply children.
        final LNElement parentsElement = super.finishGetLNElement(element);
        addChild(parentsElement, MDC_KEY_NAME, mdcKey);
        addChild(parentsElement, VALUE_NAME, value);
        return parentsElement;
    }

    @Override
    public void finishInitByLNElement(final @NotNull LNElement element) {
        super.finishInitByLNElement(element);
        // When parseChildString returns null the current field value is kept, so a fresh instance
        // keeps its empty key.
        this.mdcKey = Optional.ofNullable(parseChildString(element, MDC_KEY_NAME)).orElse(mdcKey);
        this.value = Optional.ofNullable(parseChildString(element, VALUE_NAME)).orElse(value);
    }

    @NotNull
    public String getMdcKey() {
        return mdcKey;
    }

    public void setMdcKey(final @NotNull String mdcKey) {
        this.mdcKey = mdcKey;
    }

    @NotNull
    public String getValue() {
        return value;
    }

    public void setValue(final @NotNull String value) {
        this.value = value;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The parent chain already compares the class name and both replies, so only the key and
        // value are compared here.
        if (!super.equals(o)) return false;
        final MDCLNTurboFilter that = (MDCLNTurboFilter) o;
        return mdcKey.equals(that.mdcKey) && value.equals(that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), mdcKey, value);
    }

    @Override
    public String toString() {
        return "MDCLNTurboFilter{" +
                "klass='" + getKlass() + '\'' +
                ", onMatch=" + getOnMatch() +
                ", onMismatch=" + getOnMismatch() +
                ", mdcKey='" + mdcKey + '\'' +
                ", value='" + value + '\'' +
                '}';
    }

    public static final String MDC_KEY_NAME = "MDCKey";
    public static final String VALUE_NAME = "Value";
}
