// Stand-in for the maker's library com.calnolio.lisa.widgets.selectionsearch: the values of one facet with the number of objects having each.
package com.calnolio.lisa.widgets.selectionsearch;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class FacetContainer implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final Map<ln.base_data.Data, Integer> counts = new LinkedHashMap<>();

	public FacetContainer(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void count(ln.base_data.Data value) {
		counts.merge(value, 1, Integer::sum);
	}

}
