/*
 * Maps the fully qualified names of the three supported logback turbo filter classes to suppliers
 * of their blank models, so a stored class name can be turned back into an LNTurboFilter.
 */
package com.calnolio.sarah.shared.log.model.logback.filter.turbo;

import ch.qos.logback.classic.turbo.DuplicateMessageFilter;
import ch.qos.logback.classic.turbo.MDCFilter;
import ch.qos.logback.classic.turbo.MarkerFilter;
import ch.qos.logback.classic.turbo.TurboFilter;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

public enum LNTurboFilterType {
    DUPLICATE_MESSAGE_TURBO_FILTER  (DuplicateMessageFilter.class,  DuplicateMessageLNTurboFilter::new),
    MARKER_TURBO_FILTER             (MarkerFilter.class,            MarkerLNTurboFilter::new),
    MDC_TURBO_FILTER                (MDCFilter.class,               MDCLNTurboFilter::new);

    /**
     * Cached copy of values(), which would otherwise allocate a new array on each lookup.
     */
    public static final LNTurboFilterType[] VALUES = values();

    /**
     * @param name class name of the needed {@link LNTurboFilter}
     * @return a new instance of the needed {@link LNTurboFilter}
     */
    public static @Nullable LNTurboFilter lookup(final @Nullable String name) {
        // Null and unmatched names both return null. Names must match exactly, so a simple name
        // such as MDCFilter without its package finds nothing.
        if (name == null) {
            return null;
        }
        for (LNTurboFilterType type : VALUES) {
            if (type.className.equals(name)) {
                return type.supplier.get();
            }
        }
        return null;
    }

    LNTurboFilterType(Class<? extends TurboFilter> klass, Supplier<LNTurboFilter> supplier) {
        this.className = klass.getName();
        this.supplier = supplier;
    }

    public final String className;
    public final Supplier<LNTurboFilter> supplier;
}
