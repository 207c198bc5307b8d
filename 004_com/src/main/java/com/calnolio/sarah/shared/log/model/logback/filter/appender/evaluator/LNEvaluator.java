/*
 * Base for persistable descriptions of logback event evaluators, holding only the fully qualified
 * evaluator class name. getLNElement creates an evaluator element, sets its class attribute from
 * that name and hands the element to the subclass's finishGetLNElement. initByLNElement only
 * forwards to finishInitByLNElement, so the class name is fixed by the constructor and is not read
 * back from the element.
 */
package com.calnolio.sarah.shared.log.model.logback.filter.appender.evaluator;

import ch.qos.logback.core.boolex.EventEvaluator;

import com.calnolio.sarah.shared.log.model.InheritedConfigPersistable;

import java.util.Objects;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * there are currently two evaluators made available:
 * {@link ch.qos.logback.classic.boolex.OnMarkerEvaluator}
 * {@link ch.qos.logback.classic.boolex.JaninoEventEvaluator}
 *
 */
public abstract class LNEvaluator implements InheritedConfigPersistable<LNEvaluator> {

    @NotNull
    private String klass;

    /**
     * Package-private, so only subclasses in this package can choose the evaluator class.
     */
    LNEvaluator(final Class<? extends EventEvaluator> klass) {
        this.klass = klass.getName();
    }

    LNEvaluator(final LNEvaluator evaluator) {
        this.klass = evaluator.klass;
    }

    @Override
    @NotNull
    public LNElement getLNElement() {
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
        // Comparing runtime classes keeps instances of different subclasses unequal even when
        // their class names match.
        if (o == null || getClass() != o.getClass()) return false;
        final LNEvaluator that = (LNEvaluator) o;
        return klass.equals(that.klass);
    }

    @Override
    public int hashCode() {
        return Objects.hash(klass);
    }

    @Override
    public String toString() {
        return "LNEvaluator{" +
                "klass='" + klass + '\'' +
                '}';
    }

    public static final String NODE_TITLE = "evaluator";
    public static final String CLASS_NAME = "class";
}
