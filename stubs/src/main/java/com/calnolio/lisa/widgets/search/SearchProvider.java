// Stand-in for the maker's library com.calnolio.lisa.widgets.search: runs a text search in a section: keeps the search text and the node the search began at.
package com.calnolio.lisa.widgets.search;

import java.util.List;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.SearchContext.SearchDirection;

public abstract class SearchProvider  {

	private final UIContext uiContext;
	private String searchString = "";
	private Object pivotNode;

	public SearchProvider(UIContext uiContext) {
		this.uiContext = uiContext;
	}

	public UIContext getUIContext() {
		return uiContext;
	}

	public String getSearchString() {
		return searchString;
	}

	public void setSearchString(String searchString) {
		this.searchString = searchString == null ? "" : searchString;
	}

	/** The node a new search began at; next and previous go on from there. */
	public Object getPivotNode() {
		return pivotNode;
	}

	public void setPivotNode(Object pivotNode) {
		this.pivotNode = pivotNode;
	}

	protected abstract List<SearchOption> getSearchInOptions();

	protected abstract List<SearchOption> getSearchOptions();

	protected abstract List<SearchFilter> getSearchFilters();

	protected abstract Object executeSearch(SearchDirection direction);

	/** Applies the switched-on filters and searches for the text; the element found, or null. */
	public Object search(String text, SearchDirection direction) {
		setSearchString(text);
		for (SearchFilter filter : getSearchFilters()) {
			if (filter.isEnabled()) {
				filter.applyFilter();
			}
		}
		return executeSearch(direction);
	}
}
