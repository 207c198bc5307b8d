/*
 * Makes an identifiable object a REST resource placed directly under the current model root, named
 * by its object ID in decimal, so object 42 gets path segment "42".
 */
package com.calnolio.sarah.database.model.master_slave.rql;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.sarah.database.model.ModelRoot;

import ln.base_data.text.URIPathSegment;

import calnolio.api.rest.Resource;

public interface RQLMaster extends Resource, Identifiable {

    @Override
    default URIPathSegment getPathSegment() {
        return URIPathSegment.valueOf(Long.toString(getObjectID()));
    }

    @Override
    default Resource getParentResource() {
        return ModelRoot.current();
    }

}
