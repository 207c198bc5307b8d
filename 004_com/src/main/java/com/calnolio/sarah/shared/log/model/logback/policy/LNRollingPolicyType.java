package com.calnolio.sarah.shared.log.model.logback.policy;

import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.SizeAndTimeBasedRollingPolicy;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

/**
 * enum holding subclasses and names of possible logback rolling policies.
 *
 */
public enum LNRollingPolicyType {
    /**
     * Each constant pairs a logback class, matched by its full name, with a supplier of the
     * matching model class.
     */
    TIME_BASED_ROLLING_POLICY(TimeBasedRollingPolicy.class, TimeBasedLNRollingPolicy::new),
    SIZE_AND_TIME_BASED_POLICY(SizeAndTimeBasedRollingPolicy.class, SizeAndTimeBasedLNRollingPolicy::new),
    FIXED_WINDOW_ROLLING_POLICY(FixedWindowRollingPolicy.class, FixedWindowLNRollingPolicy::new);

    /**
     * Cached once so that lookup does not copy the constant array on every call.
     */
    public static final LNRollingPolicyType[] VALUES = values();

    public final String className;
    public final Supplier<LNRollingPolicy> rollingPolicySupplier;

    /**
     * Look up {@link #className} of each constant enum and create an instance of the associated
     * {@link #rollingPolicySupplier}.
     * @param className name of {@link LNRollingPolicy} class to lookup
     * @return created instance of matching logback rolling policy, {@code null} when none could be found
     */
    @Nullable
    public static LNRollingPolicy lookup(@Nullable String className){
        if(className != null) {
            for (LNRollingPolicyType rollingPolicyType : VALUES) {
                // Only the fully qualified class name matches, so a simple name such as
                // "TimeBasedRollingPolicy" gives null.
                if (rollingPolicyType.className.equals(className)) {
                    // Every call builds a fresh instance that holds that type's defaults, not a
                    // shared one.
                    return rollingPolicyType.rollingPolicySupplier.get();
                }
            }
        }
        return null;
    }

    LNRollingPolicyType(Class<?> clazz, Supplier<LNRollingPolicy> rollingPolicySupplier) {
        this.className = clazz.getName();
        this.rollingPolicySupplier = rollingPolicySupplier;
    }

}
