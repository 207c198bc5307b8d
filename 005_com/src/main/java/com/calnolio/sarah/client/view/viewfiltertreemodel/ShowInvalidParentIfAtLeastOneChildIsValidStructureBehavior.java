/*
 * Walks every node of the source tree without filtering the walk. For each node that passes the
 * filter, it links that node and its whole chain of ancestors, so a rejected parent still appears
 * when at least one descendant is valid. Climbing the ancestor chain stops at a null parent or at
 * an ancestor that is already linked.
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

public enum ShowInvalidParentIfAtLeastOneChildIsValidStructureBehavior implements ParentStructureBehavior {
	LOGIC;

	@Override
	public <T extends TreeDataNode> void fillCache( @NotNull final AbstractLNTreeTableViewModel originalTreeViewModel,
													@NotNull final TreeElementFilter<T> filter,
													@NotNull final FilteredTreeCacheWriter<T> cacheWriter ) {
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
					list.add( child );
				}
				return list.iterator();
			}
		} );
		while ( treeIterator.hasNext() ) {
			final T child = treeIterator.next();
			// A valid node pulls in all its ancestors, even ones the filter rejects.
			if ( filter.isValid( child ) ) {
				addParentConnections( child, cacheWriter, false, originalTreeViewModel );
			}
		}
	}

	private <T extends TreeDataNode> void addParentConnections( @NotNull final T child,
																@NotNull final FilteredTreeCacheWriter<T> cacheWriter,
																boolean checkDuplicates,
																final AbstractLNTreeTableViewModel originalTreeViewModel ) {
		final T parent = (T) originalTreeViewModel.getParent( child );
		// The duplicate check applies only to ancestors, where a linked node means its chain above
		// was already linked. Example: valid siblings X and Y under invalid P under root R. X
		// links X to P and P to R. Y links Y to P, then finds P already linked and stops, so P
		// appears once under R.
		if ( parent == null || ( checkDuplicates && cacheWriter.containsCacheConnectionForChild( child ) ) ) {
			return;
		}
		cacheWriter.addCacheConnection( child, parent );
		addParentConnections( parent, cacheWriter, true, originalTreeViewModel );
	}

}
