/*
 * Base for client search engines that get their data from the server's search servlet. Facet
 * values and modifying dates are fetched through ServletAccess. A ServerAccessException is shown
 * to the user through the stored UI context, and the method then returns null instead of throwing.
 * The default field list is built on the client from the Fields enum.
 */
package com.calnolio.sarah.client.search;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.selectionsearch.FacetContainer;
import com.calnolio.lisa.widgets.selectionsearch.Facets;
import com.calnolio.lisa.widgets.selectionsearch.FieldContainer;
import com.calnolio.lisa.widgets.selectionsearch.Fields;
import com.calnolio.lisa.widgets.selectionsearch.SearchEngine;
import com.calnolio.lisa.widgets.selectionsearch.SearchResult;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.SearchServlet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ln.base_data.time.point.UTC_MS;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract superclass for managing search engines
 */
public abstract class AbstractSearchEngine<T extends SearchResult> implements
		SearchEngine<T> {

	/**
	 * the UI context
	 */
	protected UIContext context;

	/**
	 * Creates a new abstract search engine.
	 * 
	 * @param context
	 *            the UI context
	 */
	public AbstractSearchEngine(UIContext context) {
		// Kept for the error dialogs shown when a server call fails.
		this.context = context;
	}

	/** {@inheritDoc} */
	public Map<String, FacetContainer> getAllFacets() {
		// Only the type and workspace facets are requested. The map is null if the server call
		// failed.
		return readFacets(new ArrayList<Facets>(Arrays.asList(new Facets[] {
				Facets.TYPE, Facets.WORKSPACE })));
	}

	/** {@inheritDoc} */
	public List<FieldContainer> getAllFields() {
		// A new list is built on each call, so callers may change it without affecting later
		// calls.
		List<FieldContainer> result = new ArrayList<FieldContainer>();

		for (Fields field : Fields.values()) {
			// Only enum constants flagged as default fields are included, each wrapped in a new
			// container.
			if (field.isDefaultField()) {
				result.add(field.createContainer());
			}
		}

		return result;
	}

	/**
	 * @see com.calnolio.sarah.shared.communication.servlet.imdb.SearchServlet#readModifyingDates(List)
	 */
	public List<UTC_MS[]> readModifyingDates(@NotNull List<String> files) {
		try {
			return ServletAccess.get(SearchServlet.class).readModifyingDates(files);
		} catch (ServerAccessException e) {
			// The failure is reported here, so callers get null rather than an exception and must
			// check for it.
			ServerAccessUIUtil.showErrorMessage(context, e);
			return null;
		}
	}

	/**
	 * @return the name of the type facet
	 */
	public String getTypeFacetName() {
		// Returns the enum constant's name, so this gives "TYPE".
		return Facets.TYPE.name();
	}

	/**
	 * @return the name of the workspace facet
	 */
	public String getWorkspaceFacetName() {
		return Facets.WORKSPACE.name();
	}

	/**
	 * @see com.calnolio.sarah.shared.communication.servlet.imdb.SearchServlet#readAllFacetValues(List)
	 */
	@Nullable
	private Map<String, FacetContainer> readFacets(
			@NotNull List<Facets> facetNames) {
		try {
			return ServletAccess.get(
					SearchServlet.class).readAllFacetValues(facetNames);
		} catch (ServerAccessException e) {
			ServerAccessUIUtil.showErrorMessage(context, e);
			return null;
		}
	}

}
