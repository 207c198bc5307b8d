// Stand-in for the maker's library com.calnolio.lisa.widgets.selectionsearch: the hits of a full text search, with the facet counts of the hits.
package com.calnolio.lisa.widgets.selectionsearch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ResultContainer<T> implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private final List<T> results;
	private final boolean moreResults;
	private final Map<String, FacetContainer> facets;
	private final String query;

	public ResultContainer(List<T> results, boolean moreResults, Map<String, FacetContainer> facets, String query) {
		this.results = new ArrayList<>(results);
		this.moreResults = moreResults;
		this.facets = facets == null ? Collections.emptyMap() : facets;
		this.query = query;
	}

	public Map<String, FacetContainer> getFacets() {
		return facets;
	}

	public String getQuery() {
		return query;
	}
}
