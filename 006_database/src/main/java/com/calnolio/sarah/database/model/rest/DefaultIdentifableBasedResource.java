/*
 * A marker type that joins the REST Resource and Identifiable contracts and adds no members.
 */
package com.calnolio.sarah.database.model.rest;

import com.calnolio.identifiable.database.model.Identifiable;

import calnolio.api.rest.Resource;

public interface DefaultIdentifableBasedResource
        extends Resource,Identifiable {
}
