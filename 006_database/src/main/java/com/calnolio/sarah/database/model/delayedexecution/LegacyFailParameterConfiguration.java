/*
 * Stands for a delayed-execution parameter configuration that could not be imported. It builds its
 * state through the base class from an XML, log or snapshot element, and its UI form is always a
 * parameter list with status ERROR_ON_IMPORT.
 */
package com.calnolio.sarah.database.model.delayedexecution;

import com.calnolio.sarah.shared.delayedExecution.ParameterList;

import java.util.Optional;

import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.xml.LNElement;

public class LegacyFailParameterConfiguration extends DefaultParameterConfiguration implements DefaultObjectGraphMember {

    private static int counter = 0;

    public LegacyFailParameterConfiguration(LNElement configuration) {
        super(configuration);
    }

    @Override
    public Optional<ParameterList> getUIRepresentation() {
        return Optional.of(new ParameterList(ParameterList.Status.ERROR_ON_IMPORT));
    }


/**
 * Persistence-layer constructors that pass the element directly to the base class.
 */
public LegacyFailParameterConfiguration (LogConstructorElement element)
    {
        super(element);
    }
public LegacyFailParameterConfiguration (InstanceConstructorElement element)
    {
        super(element);
    }
}
