/*
 * Declares remote search calls. One runs a general search driven by a SearchContext, and one
 * queries an index with filters and boosted fields. The others read facet values for a list of
 * facets and read modification dates for named indexes. Both searches are tagged as reading
 * executions and may return null, while both reads are declared to return non-null maps and lists.
 */
package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.lisa.util.SearchContext;
import com.calnolio.lisa.widgets.selectionsearch.DefaultSearchResult;
import com.calnolio.lisa.widgets.selectionsearch.FacetContainer;
import com.calnolio.lisa.widgets.selectionsearch.Facets;
import com.calnolio.lisa.widgets.selectionsearch.FieldContainer;
import com.calnolio.lisa.widgets.selectionsearch.ResultContainer;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.ExecuteReading;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.time.point.UTC_MS;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Servlet(893)
public interface SearchServlet extends PackagedResponseServlet {

	/**
	 * The result is typed only as Object, so callers must check for null and cast to the type they
	 * expect.
	 */
	@ExecuteReading
	@MethodKey(894)
	@Nullable Object executeReadingSearch(@NotNull SearchContext searchContext) throws ServerAccessException;

	/**
	 * filterMap maps each key to a list of Data values; query, filterMap and boostedFields carry
	 * no nullability annotation.
	 */
	@ExecuteReading
	@MethodKey(897)
	@Nullable ResultContainer<DefaultSearchResult> executeReadingSearchIndex(String query, Map<String, List<Data>> filterMap, List<FieldContainer> boostedFields, boolean isFilterCriteria) throws ServerAccessException;

	@Read
	@MethodKey(898)
	@NotNull Map<String, FacetContainer> readAllFacetValues(@NotNull List<Facets> facets) throws ServerAccessException;

	/**
	 * Each list element is an array of UTC_MS values, so one entry can hold several timestamps.
	 */
	@Read
	@MethodKey(899)
	@NotNull List<UTC_MS[]> readModifyingDates(@NotNull List<String> indexNames) throws ServerAccessException;

}
