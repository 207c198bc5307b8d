/*
 * Maps each supported logback evaluator class name to a supplier of its blank model, so an
 * evaluator can be created from a stored class name.
 */
package com.calnolio.sarah.shared.log.model.logback.filter.appender.evaluator;

import ch.qos.logback.classic.boolex.JaninoEventEvaluator;
import ch.qos.logback.classic.boolex.OnMarkerEvaluator;
import ch.qos.logback.core.boolex.EventEvaluator;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

public enum LNEvaluatorType {
    JANINO_EVENT_EVALUATOR  (JaninoEventEvaluator.class,    JaninoEventLNEvaluator::new),
    ON_MARKER_EVALUATOR     (OnMarkerEvaluator.class,       OnMarkerLNEvaluator::new);

    /**
     * Cached once, because values() builds a new array on every call.
     */
    public static final LNEvaluatorType[] VALUES = values();

    /**
     * @param name class name of the needed {@link LNEvaluator}
     * @return a new instance of the needed {@link LNEvaluator}
     */
    public static @Nullable LNEvaluator lookup(final @Nullable String name) {
        // A null or unknown name yields null, while a match such as the fully qualified
        // OnMarkerEvaluator name returns a fresh OnMarkerLNEvaluator on each call.
        if (name == null) {
            return null;
        }
        for (LNEvaluatorType type : VALUES) {
            if (type.className.equals(name)) {
                return type.supplier.get();
            }
        }
        return null;
    }

    LNEvaluatorType(Class<? extends EventEvaluator> klass, Supplier<LNEvaluator> supplier) {
        this.className = klass.getName();
        this.supplier = supplier;
    }

    public final String className;
    public final Supplier<LNEvaluator> supplier;
}
