package com.calnolio.sarah.shared.communication.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An annotation that activates the client side data-model write transaction data merge with the
 * changed/updated object.
 * <p>
 * <b>Special note:</b> this is only required if the return value of the annotated method should not
 * exchange the old object with the new one. For example if the method returns a (POJO) copy of the
 * saved object.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Update {
}
