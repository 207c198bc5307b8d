/*
 * Predicate deciding whether a tree node passes the view filter.
 */
package com.calnolio.sarah.client.view.viewfiltertreemodel;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;

import org.jetbrains.annotations.NotNull;

public interface TreeElementFilter<T extends TreeDataNode> {

	boolean isValid( @NotNull T element );

}
