// Stand-in for the maker's library com.calnolio.lisa.applicationframe.section.explorer: an explorer view model that shows another one's children in the order of its model, or sorted by their text where the model says so.
package com.calnolio.lisa.applicationframe.section.explorer;

import java.util.ArrayList;
import java.util.List;

import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;

public class SortedExplorerViewModel extends AbstractExplorerViewModel {

	private final AbstractLNTreeTableViewModel source;
	/** The sorted children by parent node itself (views of one id, e.g. a database and a session, are equal), kept until the source changes or the cache is cleared. */
	private final java.util.Map<Object, List<Object>> sortedCache = new java.util.IdentityHashMap<>();

	public SortedExplorerViewModel(AbstractLNTreeTableViewModel source) {
		super(source.getRoot());
		this.source = source;
		source.addTreeTableModelListener(new com.calnolio.lisa.widgets.treetable.LNTreeTableModelListener() {
			@Override
			public void modelChanged(com.calnolio.lisa.widgets.treetable.LNTreeTableModelEvent e) {
				cacheClear();
				fire(e);
			}
		});
	}

	/** Forgets the sorted orders, so they are made anew from the source. */
	public void cacheClear() {
		sortedCache.clear();
	}

	protected List<Object> sortedChildren(Object parent) {
		return sortedCache.computeIfAbsent(parent, this::sort);
	}

	/** The children sorted by their text where the source says so (e.g. a node sorted alphabetically); else in its order, which it keeps. */
	private List<Object> sort(Object parent) {
		List<Object> children = new ArrayList<>();
		for (int i = 0; i < source.getChildCount(parent); i++) {
			children.add(source.getChild(parent, i));
		}
		if (source.sortChildren(parent)) {
			children.sort(java.util.Comparator.comparing(String::valueOf, String.CASE_INSENSITIVE_ORDER));
		}
		return children;
	}

	/** The source's root, which it may replace. */
	@Override
	public Object getRoot() {
		return source.getRoot();
	}

	@Override
	public void sectionSelected() {
		if (source instanceof ExplorerViewModel) {
			((ExplorerViewModel) source).sectionSelected();
		}
	}

	@Override
	public void sectionDeselected() {
		if (source instanceof ExplorerViewModel) {
			((ExplorerViewModel) source).sectionDeselected();
		}
	}

	@Override
	public Object getChild(Object parent, int index) {
		return sortedChildren(parent).get(index);
	}

	@Override
	public int getChildCount(Object parent) {
		return sortedChildren(parent).size();
	}

	@Override
	public Object getParent(Object node) {
		return source.getParent(node);
	}

	@Override
	public Object getDataItem(Object node, int column) {
		return source.getDataItem(node, column);
	}

	@Override
	public int getColumnCount() {
		return source.getColumnCount();
	}

	@Override
	public int getColumnLabelRowCount() {
		return source.getColumnLabelRowCount();
	}

	@Override
	public Object getColumnLabel(int row, int column) {
		return source.getColumnLabel(row, column);
	}

	@Override
	public void activate() {
		source.activate();
	}

	@Override
	public void deactivate() {
		source.deactivate();
	}
}
