package com.calnolio.sarah.database.model.spi;

import ln.imdb.Persistent;

/**
 * Marker interface for the root of a submodel.
 */
@Persistent
public interface SubModelRoot
{
}
