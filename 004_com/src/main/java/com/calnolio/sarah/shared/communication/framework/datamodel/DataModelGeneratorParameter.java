/*
 * Carries the class key read from a generator class's @Generator annotation so that generator can
 * be identified later; the no-argument form holds no key and reports itself as not server based.
 * Equality and hashing follow the key alone.
 */
package com.calnolio.sarah.shared.communication.framework.datamodel;

import com.calnolio.sarah.shared.communication.framework.annotation.Generator;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class DataModelGeneratorParameter implements Serializable {

    private Integer classKey;

    public DataModelGeneratorParameter(@NotNull Class<? extends DataModelGenerator> dataModelGeneratorClass) {
        Generator anno = dataModelGeneratorClass.getAnnotation(Generator.class);
        if (anno != null) {
            classKey = anno.value();
        } else {
            // A generator class without @Generator cannot yield a key, so construction fails at
            // once rather than leaving a null key behind.
            throw new IllegalArgumentException(
                    "snh: " + "annotation '@Generator' is not present for: " + dataModelGeneratorClass.toString()
            );
        }
    }

    public DataModelGeneratorParameter() {
        classKey = null;
    }

    public int getClassKey() {
        // With assertions disabled a keyless instance gets past this line, and unboxing the null
        // key then throws NullPointerException instead.
        assert classKey != null : "snh: Do not use getClassKey() on " + getClass().getSimpleName()
                + " without " + DataModelGenerator.class.getSimpleName() + " reference!";

        return classKey;
    }

    public boolean isServerBasedModel() {
        return classKey != null;
    }

    @Override
    public String toString() {
        return String.valueOf(classKey);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DataModelGeneratorParameter that = (DataModelGeneratorParameter) o;

        // Two distinct keyless instances are never equal, though each still equals itself through
        // the identity check above.
        return classKey != null && classKey.equals(that.classKey);
    }

    @Override
    public int hashCode() {
        return classKey != null ? classKey.hashCode() : 0;
    }
}
