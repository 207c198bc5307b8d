/*
 * Casts the implementing object to RQLHierarchyElement, so an implementer that is not one fails
 * with ClassCastException.
 */
package com.calnolio.sarah.database.model.rql;

import com.calnolio.sarah.database.model.workspace.rql.RQLHierarchyElement;

public interface RQLFolderElement {

    public default RQLHierarchyElement getRQLHierarchyElement(){
        return (RQLHierarchyElement) this;
    }
}
