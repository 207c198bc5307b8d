package com.calnolio.sarah.shared.communication.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Identifies the method with an ID to make it clear which method to change the data model
 * after!
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface MethodKey {
    /**
     * Numeric id of the method; DataModelGenerator.executeReadingDataModel uses 1106.
     */
    int value();
}
