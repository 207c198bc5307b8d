package com.calnolio.sarah.shared.log.model;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * Interface for {@link ConfigPersistable} implementations that have 'Inherited' subclasses. This interface enhances
 * them with special methods to optimize their initialization and persistence.
 */
public interface InheritedConfigPersistable<T extends ConfigPersistable> extends ConfigPersistable {

    /**
     * LogbackConfigurable calls this in every getter and setter for turbo filters and appenders,
     * and in its copy constructor.
     */
    @NotNull
    T createCopy();

    /**
     * Finishes the persistence of an Inherited implementation.
     *
     * @param parent An already filled element representing this object
     * @return The final element
     */
    @NotNull
    LNElement finishGetLNElement(@NotNull LNElement parent);

    /**
     * Finishes the initialization of an Inherited implementation.
     *
     * @param lnElement the element to initialize from
     */
    void finishInitByLNElement(@NotNull LNElement lnElement);

}
