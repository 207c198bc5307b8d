package com.calnolio.sarah.shared.communication.framework.annotation;

import com.calnolio.sarah.shared.delayedExecution.DelayedExecutionConfigurationType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a servlet method that is annotated with {@link ExecuteWriting} or {@link ExecuteReading} so
 * it can be scheduled with immediate effect. Additionally you get a possibility of setting an
 * identifying key for a method to give you an advantage while static configuring the behavior.
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Schedulable {
    /**
     * Configuration type that acts as the method's identifying key when its delayed execution is
     * configured statically; meant alongside ExecuteWriting or ExecuteReading.
     */
    DelayedExecutionConfigurationType value();
}
