/*
 * Holds the filtered tree as two maps: child to parent, and parent to its ordered child list.
 * recalculateCacheTree clears both, takes the source root, then lets a ParentStructureBehavior
 * fill them through the FilteredTreeCacheWriter methods. The decorator then answers tree model
 * queries from these maps. deleteFoldersWithoutChildren is an optional pruning pass that a
 * behavior can call after adding links.
 */
package com.calnolio.sarah.client.view.viewfiltertreemodel;

import com.calnolio.identifiable.shared.datamodel.FolderTreeDataNode;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class FilteredTreeCache<T extends TreeDataNode> implements FilteredTreeCacheWriter<T> {

	private T root;

	/**
	 * Lists keep insertion order, which becomes the displayed child order and the indexes used by
	 * getChild and getIndexOfChild.
	 */
	private final Map<T, List<T>> childrenByParent = new HashMap<T, List<T>>( 30 );

	private final Map<T, T> parentByChild = new HashMap<T, T>( 60 );

	public void recalculateCacheTree( @NotNull final AbstractLNTreeTableViewModel sourceModel,
									  @NotNull final ParentStructureBehavior parentBehavior,
									  @NotNull final TreeElementFilter<T> filter ) {
		reset();
		rebuild( sourceModel, parentBehavior, filter );
	}

	///////////////////////////////////////////////
	///////  AbstractLNTreeTableViewModel   //////
	/////////////////////////////////////////////
	@Nullable
	public T getChild( @NotNull final T parent, final int childIndex ) {
		final List<T> childrenList = this.childrenByParent.get( parent );
		if ( childrenList == null ) {
			return null;
		}
		// A parent without a list, such as a node that was never linked as a parent, yields null.
		// An index outside the list throws IndexOutOfBoundsException.
		return childrenList.get( childIndex );
	}

	public int getChildCount( @NotNull final T parent ) {
		final List<T> childrenList = this.childrenByParent.get( parent );
		if ( childrenList == null ) {
			return 0;
		}
		return childrenList.size();
	}

	public int getIndexOfChild( @NotNull final T parent, @NotNull final T child ) {
		final List<T> parentsChildren = this.childrenByParent.get( parent );
		if ( parentsChildren == null ) {
			return -1;
		}
		// The result is -1 when the child is not among the parent's filtered children.
		return parentsChildren.indexOf( child );
	}

	@Nullable
	public T getParent( @NotNull final T element ) {
		return this.parentByChild.get( element );
	}

	@Nullable
	public T getRoot() {
		return this.root;
	}

	//////////////////////////////////////////////////
	///////   FilteredTreeCacheWriter     ///////////
	////////////////////////////////////////////////

	@Override
	public void addCacheConnection( @NotNull final T child, @NotNull final T parent ) {
		// Adding the same child twice overwrites its parent entry but leaves it twice in a list,
		// which is why the show-invalid-parent behavior checks containsCacheConnectionForChild
		// before linking ancestors.
		this.parentByChild.put( child, parent );
		List<T> childrenOfParentList = this.childrenByParent.get( parent );
		if ( childrenOfParentList == null ) {
			childrenOfParentList = new ArrayList<T>();
			this.childrenByParent.put( parent, childrenOfParentList );
		}
		childrenOfParentList.add( child );
	}

	@Override
	public boolean containsCacheConnectionForChild( @NotNull final T child ) {
		return parentByChild.containsKey( child );
	}

	@Override
	public void deleteFoldersWithoutChildren() {
		for ( final Map.Entry<T, List<T>> parentWithChildren : this.childrenByParent.entrySet() ) {
			final Iterator<T> iterator = parentWithChildren.getValue().iterator();
			while ( iterator.hasNext() ) {
				final T child = iterator.next();
				if ( child instanceof FolderTreeDataNode ) {
					// A folder counts as empty only if it has no list at all. A folder emptied
					// earlier in this same pass keeps its empty list and survives. Example: folder
					// A holding only empty folder B loses B but stays under its own parent.
					// Removed folders also keep their parentByChild entry.
					final boolean hasChildren = childrenByParent.containsKey( child );
					if ( !hasChildren ) {
						iterator.remove();
					}
				}
			}
		}
	}

	//////////////////////////////
	////////  private .   //////
	//////////////////////////

	private void reset() {
		// Clearing first keeps links from an earlier filter run out of the new tree.
		this.root = null;
		this.parentByChild.clear();
		this.childrenByParent.clear();
	}

	private void rebuild( final AbstractLNTreeTableViewModel sourceModel,
						  final ParentStructureBehavior parentBehavior,
						  final TreeElementFilter<T> filter ) {
		// The root comes from the source model at rebuild time and is never tested against the
		// filter.
		this.root = (T) sourceModel.getRoot();
		parentBehavior.fillCache( sourceModel, filter, this );
	}

}
