package com.calnolio.sarah.shared.communication.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An annotation that gives extra clarity when informing the client of updated values after a
 * request have successfully terminated.
 * <p/>
 * <b>Special note:</b> this is only required if the return value of the annotated method should
 * exchange the old object with the new one. For example if the method returns a (POJO) copy of the
 * saved object.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Read {
}
