package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.identifiable.database.model.Identifiable;

import java.util.List;

/**
 * A filter applied when generating a data model.
 */
public interface DataModelFilter {

    /**
     * @param identifiable the {@link Identifiable} object
     * @return true if and only if the tree element corresponding to
     * the given {@link Identifiable} object should be included in the data
     * model.
     */
    boolean showTreeElement(Object identifiable);

    /**
     * @param identifiable an {@link Identifiable} object which must be
     * included in the data model (see
     * {@link DataModelFilter#showTreeElement(Object)})
     * @return the children of the given {@link Identifiable} object which
     * should be included in the data model.
     */
    List<? extends Identifiable> getIdentifiableChildren(Identifiable identifiable);

    /**
     * In case of inner nodes, it is necessary to determine whether
     * a node should be hidden if none of their children are visible.
     *
     * @return true if and only if a node should not be hidden when
     * all its children are hidden.
     */
    boolean showParentInCaseOfVisibleChild();

}
