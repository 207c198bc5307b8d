package com.calnolio.sarah.shared.log.model.logback.filter.appender;

import ch.qos.logback.core.filter.EvaluatorFilter;

import com.calnolio.sarah.shared.log.model.logback.filter.appender.evaluator.JaninoEventLNEvaluator;
import com.calnolio.sarah.shared.log.model.logback.filter.appender.evaluator.LNEvaluator;
import com.calnolio.sarah.shared.log.model.logback.filter.appender.evaluator.LNEvaluatorType;

import java.util.Objects;
import java.util.Optional;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * Configuration mapping for a
 * <a href="https://logback.qos.ch/apidocs/ch/qos/logback/core/filter/EvaluatorFilter.html" target="_blank">
 *     ch.qos.logback.core.filter.EvaluatorFilter
 * </a>
 *
 * This filter is of type matching
 */
public final class EvaluatorLNAppenderFilter extends MatchingLNAppenderFilter {

    /** A constant of the name of the included {@link LNEvaluator} while mapping to an <code><ln:node></code> */
    public static final String EVALUATOR_NAME = "evaluator";

    /** Holds the {@link LNEvaluator} */
    @NotNull
    private LNEvaluator evaluator;

    /**
     * Defaults to an EvaluatorFilter with both replies NEUTRAL and a Janino evaluator, so a filter
     * built without a node still carries an expression.
     */
    public EvaluatorLNAppenderFilter() {
        super(EvaluatorFilter.class);
        JaninoEventLNEvaluator eval = new JaninoEventLNEvaluator();
        // This default expression is kept whenever the node has no evaluator child.
        eval.setExpression("return level > DEBUG");
        this.evaluator = eval;
    }

    public EvaluatorLNAppenderFilter(EvaluatorLNAppenderFilter filter) {
        super(filter);
        // The evaluator is copied rather than shared, so changing one filter's evaluator does not
        // reach the copy.
        this.evaluator = filter.evaluator.createCopy();
    }

    @NotNull
    @Override
    public final LNAppenderFilter createCopy() {
        return new EvaluatorLNAppenderFilter(this);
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
        LNElement node = super.finishGetLNElement(parent);
        // The superclass writes OnMatch and OnMismatch into parent and returns that same element,
        // so node and parent are one element and the evaluator becomes its third child.
        parent.addChild(evaluator.getLNElement());
        return node;
    }

    /**
     * Initializes all values needed from the given {@link LNElement}
     *
     * @param parent The parent {@link LNElement}
     */
    @Override
    public final void finishInitByLNElement(@NotNull LNElement parent) {
        super.finishInitByLNElement(parent);

        final LNElement evalNode = parent.getChild(EVALUATOR_NAME);
        // Without an evaluator child the current evaluator stays. If lookup on the class attribute
        // yields null, the map step is skipped and the current evaluator stays as well.
        if (evalNode != null)
            this.evaluator = Optional.ofNullable(LNEvaluatorType.lookup(evalNode.getAttribute("class")))
                    .map(eval -> {
                        // The new evaluator reads its settings from the evaluator node, not from
                        // the filter node.
                        eval.initByLNElement(evalNode);
                        return eval;
                    }).orElse(this.evaluator);
    }

    /**
     * Gets {@link #evaluator}
     *
     * @return The {@link LNEvaluator} stored in {@link #evaluator}
     */
    @NotNull
    public final LNEvaluator getEvaluator() {
        return evaluator;
    }

    /**
     * Sets {@link #evaluator}
     */
    public final void setEvaluator(@NotNull LNEvaluator evaluator) {
        this.evaluator = evaluator;
    }

    /**
     * Checks if the given {@link Object} is equal to the current {@link EvaluatorLNAppenderFilter}
     *
     * @param other The {@link Object} to check
     * @return {@code true} if the two {@link Object} are logically equal, else {@code false}
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other)
            return true;
        if (other == null
                || getClass() != other.getClass()
                || !super.equals(other)
        )
            return false;
        EvaluatorLNAppenderFilter that = (EvaluatorLNAppenderFilter) other;
        // super.equals has already compared class, klass and both replies; the evaluator
        // comparison is left to LNEvaluator.equals.
        return evaluator.equals(that.evaluator);
    }

    /**
     * Gets the hashCode of the current {@link EvaluatorLNAppenderFilter}
     *
     * @return The hashCode of the current {@link EvaluatorLNAppenderFilter}
     */
    @Override
    public final int hashCode() {
        return Objects.hash(super.hashCode(), evaluator);
    }

    /**
     * Gets a {@link String} representation of the current {@link EvaluatorLNAppenderFilter}
     *
     * @return The {@link String} representation
     */
    @Override
    public final String toString() {
        return "EvaluatorLNAppenderFilter{" +
                "klass='" + getKlass() + '\'' +
                ", onMatch=" + getOnMatch() +
                ", onMismatch=" + getOnMismatch() +
                ", evaluator=" + evaluator +
                '}';
    }
}
