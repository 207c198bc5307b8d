/*
 * Checks whether a node may be pasted under a new parent, choosing between copy and cut rules.
 */
package com.calnolio.sarah.database.model.tree;

import com.calnolio.sarah.database.model.util.HierarchyElement;

import ln.imdb.DatabaseAccess;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PasteValidator {

    void checkCopyPasteValid(@Nullable HierarchyElement newParent, @NotNull Node copiedNode);

    void checkCutPasteValid(HierarchyElement newParent, Node cutNode);

    /**
     * Nodes created in the current database access count as copies and all others as cut-and-paste
     * moves. Either check signals a rejection in its own way.
     */
    default void checkPasteValid(HierarchyElement newParent, Node node) {
        if (DatabaseAccess.current().isNewCreated(node)) {
            checkCopyPasteValid(newParent, node);
        } else {
            checkCutPasteValid(newParent, node);
        }
    }
}
