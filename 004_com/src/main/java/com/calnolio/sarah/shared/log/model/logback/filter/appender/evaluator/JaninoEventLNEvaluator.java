/*
 * Describes a logback JaninoEventEvaluator as a persistable model that holds a filter expression
 * and an ordered list of matcher strings. LNEvaluator's getLNElement builds the element and its
 * class attribute, then calls finishGetLNElement here to append the expression and one matcher
 * child per entry. initByLNElement hands the element to finishInitByLNElement, which reads these
 * children back. The copy constructor and the list accessors copy the matcher list, so instances
 * and callers do not share it.
 */
package com.calnolio.sarah.shared.log.model.logback.filter.appender.evaluator;

import ch.qos.logback.classic.boolex.JaninoEventEvaluator;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public final class JaninoEventLNEvaluator extends LNEvaluator {

    /**
     * Starts empty, and on init is replaced only when the expression child parses to a non-null
     * string.
     */
    @NotNull
    private String expression;
    @NotNull
    private List<String> matchers;

    /**
     * Fixes the class name to JaninoEventEvaluator's fully qualified name, which the superclass
     * stores and writes as the class attribute.
     */
    public JaninoEventLNEvaluator() {
        super(JaninoEventEvaluator.class);
        this.expression = "";
        this.matchers = new ArrayList<>();
    }

    public JaninoEventLNEvaluator(JaninoEventLNEvaluator evaluator) {
        super(evaluator);
        this.expression = evaluator.expression;
        this.matchers = new ArrayList<>(evaluator.matchers);
    }

    @NotNull
    @Override
    public LNEvaluator createCopy() {
        return new JaninoEventLNEvaluator(this);
    }

    @Override @NotNull
    public LNElement finishGetLNElement(final @NotNull LNElement element) {
        addChild(element, EXPRESSION_NAME, expression);
        // Children are written in list order after the expression, so a list of two strings yields
        // one expression child followed by two matcher children.
        matchers.forEach(str -> addChild(element, MATCHER_NAME, str));
        return element;
    }

    @Override
    public void finishInitByLNElement(final @NotNull LNElement element) {
        expression = Optional.ofNullable(parseChildString(element, EXPRESSION_NAME)).orElse(expression);
        // Matcher values are appended, in child order, to whatever the list already holds rather
        // than replacing it.
        element.getChildren(MATCHER_NAME).stream().map(LNElement::getValue).forEach(matchers::add);
    }

    @NotNull
    public String getExpression() {
        return expression;
    }

    public void setExpression(final @NotNull String expression) {
        this.expression = expression;
    }

    @NotNull
    public List<String> getMatchers() {
        return new ArrayList<>(matchers);
    }

    public void setMatchers(final @NotNull List<String> matchers) {
        this.matchers = new ArrayList<>(matchers);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        final JaninoEventLNEvaluator that = (JaninoEventLNEvaluator) o;
        return expression.equals(that.expression) && matchers.equals(that.matchers);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), expression, matchers);
    }

    @Override
    public String toString() {
        return "JaninoEventLNEvaluator{" +
                "klass='" + getKlass() + '\'' +
                ", expression='" + expression + '\'' +
                ", matchers=" + matchers +
                '}';
    }

    public static final String EXPRESSION_NAME = "expression";
    public static final String MATCHER_NAME = "matcher";
}
