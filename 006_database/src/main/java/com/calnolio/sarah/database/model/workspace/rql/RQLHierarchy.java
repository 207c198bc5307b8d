/*
 * Self-typed REST resource that is also Castable to its own type T.
 */
package com.calnolio.sarah.database.model.workspace.rql;

import ln.base_util.Castable;

import calnolio.api.rest.Resource;

public interface RQLHierarchy<T extends RQLHierarchy<T>> extends Castable<T>, Resource
{
}
