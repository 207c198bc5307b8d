/*
 * Builds the filtered tree by walking the source tree from its root while offering the walk only
 * the children that pass the filter, so a rejected node hides its whole subtree even when some of
 * its descendants would pass. Each node the walk reaches is linked to its source parent in the
 * cache writer.
 */
package com.calnolio.sarah.client.view.viewfiltertreemodel;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ln.base_util.IteratorUtil;
import ln.base_util.Tree;

import org.jetbrains.annotations.NotNull;

public enum DoNotShowAnyChildIfParentIsInvalidStructureBehavior implements ParentStructureBehavior {
	LOGIC;

	@Override
	public <T extends TreeDataNode> void fillCache(@NotNull final AbstractLNTreeTableViewModel originalTreeViewModel, @NotNull final TreeElementFilter<T> filter, @NotNull final FilteredTreeCacheWriter<T> cacheWriter) {

		// Filtering happens inside getChildren, so the iterator never sees, and never descends
		// below, a rejected child.
		final Iterator<T> treeIterator = IteratorUtil.getTreeIterator( new Tree<T>() {
					@Override
					public T getRoot() {
						return (T) originalTreeViewModel.getRoot();
					}

					@Override
					public Iterator<? extends T> getChildren( final T element ) {
						final List<T> list = new ArrayList<T>();
						final int childCount = originalTreeViewModel.getChildCount( element );
						for ( int childIndex = 0; childIndex < childCount; childIndex++ ) {
							final T child = (T) originalTreeViewModel.getChild( element, childIndex );
							if ( filter.isValid( child ) ) {
								list.add( child );
							}
						}
						return list.iterator();
					}
				} );
		while ( treeIterator.hasNext() ) {
			final T child = treeIterator.next();
			final T parent = (T) originalTreeViewModel.getParent( child );
			// A node whose source parent is null gets no link; the cache sets its root separately
			// before this behavior runs.
			if ( parent != null ) {
				cacheWriter.addCacheConnection( child, parent );
			}
		}
	}

}
