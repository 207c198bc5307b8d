/*
 * Marker type tying a self-typed RQL hierarchy to directories; it adds no members.
 */
package com.calnolio.sarah.database.model.tree.rql;

import com.calnolio.sarah.database.model.workspace.rql.RQLHierarchy;

public interface RQLDirectory<T extends RQLDirectory<T>> extends RQLHierarchy<T> {

}
