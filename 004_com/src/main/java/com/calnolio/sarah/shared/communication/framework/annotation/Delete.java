package com.calnolio.sarah.shared.communication.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An annotation that activates the client side data-model write transaction data merge with a
 * removed object. This annotation demands a <code>long objectID()</code> to be set which points to
 * the id of the object in the method parameters that should be removed on the client side data
 * model object.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Delete {

    /**
     * Default for objectID that marks that no id was given, so -1 cannot serve as a real object id
     * here.
     */
    public static final long NONE = -1;

    /**
     * If this annotation would be the only annotation on a read method, so starting the delete would
     * not ensure updating the UI object using annotation support only. Therefore this value offers
     * your object id to delete right away.
     *
     * @return the id that will be used to remove the appropriate object from the data source
     */
    public long objectID() default NONE;
}
