/*
 * Strategy that decides which source nodes appear in the filtered tree and under which parent, by
 * walking the source model, consulting the filter and writing links to the cache.
 */
package com.calnolio.sarah.client.view.viewfiltertreemodel;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;

import org.jetbrains.annotations.NotNull;

public interface ParentStructureBehavior {

	<T extends TreeDataNode> void fillCache( @NotNull AbstractLNTreeTableViewModel originalTreeViewModel,
											 @NotNull TreeElementFilter<T> filter,
											 @NotNull FilteredTreeCacheWriter<T> cacheWriter );

}
