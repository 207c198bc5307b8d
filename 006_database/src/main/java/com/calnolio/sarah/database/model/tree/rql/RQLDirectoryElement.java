/*
 * Marker type for directory elements in an RQL hierarchy; it adds no members.
 */
package com.calnolio.sarah.database.model.tree.rql;

import com.calnolio.sarah.database.model.workspace.rql.RQLHierarchyElement;

public interface RQLDirectoryElement extends RQLHierarchyElement {

}
