/*
 * Wraps a tree table model and presents a filtered version of its tree, passing column data,
 * labels and sorting to the source unchanged. Structural queries are answered from a lazily
 * rebuilt cache. A listener on the source only marks the cache stale, and the next structural
 * query rebuilds it with the chosen parent behavior, then tells this model's listeners that the
 * whole tree was reset. That listener is attached in activate, so source changes are tracked only
 * while the model is active.
 */
package com.calnolio.sarah.client.view.viewfiltertreemodel;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableModelEvent;
import com.calnolio.lisa.widgets.treetable.LNTreeTableModelListener;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;
import com.calnolio.sarah.shared.datamodel.DataModelListener;

import org.jetbrains.annotations.NotNull;

public final class ViewFilterTreeViewModelDecorator<T extends TreeDataNode> extends AbstractLNTreeTableViewModel {

	private final AbstractLNTreeTableViewModel sourceModel;

	private final TreeElementFilter<T> filter;

	private final ParentStructureBehavior parentBehavior;

	private final FilteredTreeCache<T> cache = new FilteredTreeCache<T>();

	/**
	 * Starts false so that the first structural query builds the cache.
	 */
	private boolean cacheValid = false;

	private final LNTreeTableModelListener treeModelListener = new LNTreeTableModelListener() {
		@Override public void treeTableModelChanged( final LNTreeTableModelEvent evt ) {
			cacheValid = false;
		}
	};

	private final DataModelListener dataModelListener = new DataModelListener() {
		@Override public void dataModelChanged( final DataModelEvent event ) {
			cacheValid = false;
		}
	};

	public ViewFilterTreeViewModelDecorator(
		@NotNull final AbstractLNTreeTableViewModel sourceModel,
		@NotNull final TreeElementFilter<T> filter,
		@NotNull final ParentStructureBehavior parentBehavior ) {

		// The superclass gets the source root as it is now, but getRoot below answers from the
		// cache, which rereads the source root on every rebuild.
		super( sourceModel.getRoot() ); // use whatever was the root on creation
		this.sourceModel = sourceModel;
		this.filter = filter;
		this.parentBehavior = parentBehavior;
	}

	@Override
	public void activate() {
		super.activate();
		// Changes made while deactivated reached no listener, so the cache is marked stale on
		// every activation.
		cacheValid = false;
		sourceModel.activate();
		sourceModel.addTreeTableModelListener( treeModelListener );
	}

	@Override
	public void deactivate() {
		// Undoes activate's steps in reverse order.
		sourceModel.removeTreeTableModelListener( treeModelListener );
		sourceModel.deactivate();
		super.deactivate();
	}

	///////////////////////////////////////////////
	///////  AbstractLNTreeTableViewModel   //////
	/////////////////////////////////////////////
	@Override
	public Object getChild( final Object parent, final int childIndex ) {
		// Null arguments are answered without building the cache, here and in the other structural
		// queries.
		if ( parent == null ) {
			return null;
		}
		ensureCacheUpToDate();

		return cache.getChild( (T) parent, childIndex );
	}

	@Override
	public int getChildCount( final Object parent ) {
		if ( parent == null ) {
			return 0;
		}
		ensureCacheUpToDate();

		return cache.getChildCount( (T) parent );
	}

	public int getIndexOfChild( final Object parent, final Object child ) {
		if ( parent == null || child == null ) {
			return -1;
		}
		ensureCacheUpToDate();

		return cache.getIndexOfChild( (T) parent, (T) child );
	}

	@Override
	public Object getParent( final Object element ) {
		if ( element == null ) {
			return null;
		}
		ensureCacheUpToDate();

		return cache.getParent( (T) element );
	}

	public boolean isLeaf( final Object elementL ) {
		// A folder whose children are all filtered out reports as a leaf, since only filtered
		// children are counted.
		return getChildCount( elementL ) == 0;
	}

	@Override
	public Object getRoot() {
		ensureCacheUpToDate();
		return cache.getRoot();
	}

	//////////////////////////////
	///////  delegation     //////
	////////////////////////////
	@Override
	public boolean sortChildren( final Object parent ) {
		// This reorders the source only; the cache keeps its own child order until it is next
		// rebuilt.
		return sourceModel.sortChildren( parent );
	}

	@Override
	public Object getDataItem( final Object element, final int columnIndex ) {
		// The cache holds the source's own node objects, so the source can answer cell data for
		// them directly.
		return sourceModel.getDataItem( element, columnIndex );
	}

	@Override
	public int getColumnCount() {
		return sourceModel.getColumnCount();
	}

	@Override
	public int getColumnLabelRowCount() {
		return sourceModel.getColumnLabelRowCount();
	}

	@Override
	public Object getColumnLabel( final int rowIndex, final int columnIndex ) {
		return sourceModel.getColumnLabel( rowIndex, columnIndex );
	}

	protected boolean setDataItem( final Object element, final int columnIndex, final Object dataItem ) {
		// Cells cannot be edited through the filtered view.
		throw new UnsupportedOperationException( "snh: not supported operation" );
	}

	//////////////////////////////
	////////  private .   //////
	//////////////////////////
	private void ensureCacheUpToDate() {
		// The flag is set before firing the reset, so listeners that query the model while
		// handling it read the new cache instead of starting another rebuild.
		if ( !cacheValid ) {
			cache.recalculateCacheTree( sourceModel, parentBehavior, filter );
			cacheValid = true;
			// listeners receive the changes as a completely new tree
			fireTreeTableTotalReset();
		}
	}
}
