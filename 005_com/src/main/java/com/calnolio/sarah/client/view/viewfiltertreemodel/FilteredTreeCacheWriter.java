/*
 * Write side of the filtered tree cache, used by a ParentStructureBehavior to record
 * child-to-parent links and prune empty folders.
 */
package com.calnolio.sarah.client.view.viewfiltertreemodel;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;

import org.jetbrains.annotations.NotNull;

interface FilteredTreeCacheWriter<T extends TreeDataNode> {

	void addCacheConnection( @NotNull T child, @NotNull T parent );

	void deleteFoldersWithoutChildren();

	boolean containsCacheConnectionForChild( @NotNull T child );

}
