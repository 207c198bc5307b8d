/*
 * Base for persistable descriptions of logback turbo filters, holding the fully qualified filter
 * class name. getLNElement creates a turboFilter element, sets its class attribute and lets the
 * subclass's finishGetLNElement add children. initByLNElement just forwards to
 * finishInitByLNElement, so the class name comes only from the constructor and is never read from
 * the element.
 */
package com.calnolio.sarah.shared.log.model.logback.filter.turbo;

import ch.qos.logback.classic.turbo.TurboFilter;

import com.calnolio.sarah.shared.log.model.InheritedConfigPersistable;

import java.util.Objects;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * there are currently three TurboFilters made available:
 * {@link ch.qos.logback.classic.turbo.DuplicateMessageFilter}
 * {@link ch.qos.logback.classic.turbo.MarkerFilter}
 * {@link ch.qos.logback.classic.turbo.MDCFilter}
 *
 */
public abstract class LNTurboFilter implements InheritedConfigPersistable<LNTurboFilter> {

    @NotNull
    private String klass;

    /**
     * Package-private constructors restrict subclasses to this package, and the copy constructor
     * carries the name over unchanged.
     */
    LNTurboFilter(final @NotNull Class<? extends TurboFilter> klass) {
        this.klass = klass.getName();
    }

    LNTurboFilter(final @NotNull LNTurboFilter filter) {
        this.klass = filter.klass;
    }

    @Override
    public @NotNull LNElement getLNElement() {
        final LNElement element = new LNElement(NODE_TITLE);
        addAttribute(element, CLASS_NAME, klass);
        return finishGetLNElement(element);
    }

    @Override
    public void initByLNElement(final @NotNull LNElement element) {
        finishInitByLNElement(element);
    }

    public @NotNull String getKlass() {
        return klass;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Comparing runtime classes keeps different subclasses unequal; subclasses call this first
        // and then compare their own fields.
        if (o == null || getClass() != o.getClass()) return false;
        final LNTurboFilter that = (LNTurboFilter) o;
        return klass.equals(that.klass);
    }

    @Override
    public int hashCode() {
        return Objects.hash(klass);
    }

    @Override
    public String toString() {
        return "LNTurboFilter{" +
                "klass='" + klass + '\'' +
                '}';
    }

    public static final String NODE_TITLE = "turboFilter";
    public static final String CLASS_NAME = "class";
}
