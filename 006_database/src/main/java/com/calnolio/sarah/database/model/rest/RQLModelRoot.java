package com.calnolio.sarah.database.model.rest;

import com.calnolio.identifiable.database.model.folder.FolderElement;
import com.calnolio.sarah.database.model.workspace.rql.RQLHierarchyElement;

/**
 * Provides the {@link RQLHierarchyElement} belonging to a {@link FolderElement}.
 */
public interface RQLModelRoot {

    /**
     * Callers receive the hierarchy element for exactly the folder element they pass in.
     */
    RQLHierarchyElement getRQLHierarchyElement(FolderElement e);

}
