package com.calnolio.sarah.shared.communication.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks {@link com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator
 * DataModelGenerator} implementations with the corresponding data-model class-key value to decide
 * during computation how to handle the data model object.
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Generator {
    /**
     * Class key read by DataModelGeneratorParameter; a generator class without this annotation
     * makes that constructor throw IllegalArgumentException.
     */
    int value();
}
