package com.calnolio.sarah.shared.communication.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks {@link com.calnolio.sarah.shared.communication.framework.servlet.ServletInterface
 * ServletInterface} or {@link com.calnolio.sarah.shared.communication.framework.servlet.CRUDInterface
 * CRUDInterface} implementations with the corresponding class key to resolve reflection needs.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Servlet {
    /**
     * Class key of the annotated implementation, read at runtime by reflection, which is why
     * retention is RUNTIME.
     */
    int value();
}
