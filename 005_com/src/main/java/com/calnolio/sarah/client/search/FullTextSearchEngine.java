/*
 * Runs a full-text search on the server. The raw query text is parsed first, and a syntax error
 * yields an empty result without any server call. Outside the global locale, a requested name
 * field is swapped for a field on the current locale's attribute. The labelled block lets either
 * check exit early and leave the fields unchanged. The adjusted query and fields then go to the
 * search servlet.
 */
package com.calnolio.sarah.client.search;

import com.calnolio.identifiable.shared.datamodel.AttributeNode;
import com.calnolio.lisa.locale.ModelLocaleManager;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.selectionsearch.DefaultSearchResult;
import com.calnolio.lisa.widgets.selectionsearch.FieldContainer;
import com.calnolio.lisa.widgets.selectionsearch.Fields;
import com.calnolio.lisa.widgets.selectionsearch.ResultContainer;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.datamodel.AttributeDataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.SearchServlet;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_util.queryprocessor.Query;
import ln.base_util.queryprocessor.QueryException;

/**
 * Retrieves the search keys, and starts the search.
 */
public class FullTextSearchEngine extends
		AbstractSearchEngine<DefaultSearchResult> {

	/**
	 * Creates a new FullTextSearchEngine.
	 * 
	 * @param context
	 *            the UI context
	 */
	public FullTextSearchEngine(UIContext context) {
		super(context);
	}

	/** {@inheritDoc} */
	public ResultContainer<DefaultSearchResult> search(String queryString,
			Map<String, List<Data>> scopeSelections,
			List<FieldContainer> fields, boolean includeExamples)
			throws ServerAccessException {
		String query;
		try {
			// A QueryException here ends the search with an empty, non-complete result container.
			query = Query.create(queryString);
		} catch (QueryException e) {
			// return empty result
			return new ResultContainer<DefaultSearchResult>(
					Collections.<DefaultSearchResult> emptyList(), false, null,
					null);
		}

		String key = ModelLocaleManager.getInstance().getKey();
		// outside the global locale, the name field is searched in the attribute of the current locale
		nameCheck:
		try {
			// With the global key, the plain name field is searched unchanged.
			if (key.equals("____ global_key___")) {
				break nameCheck;
			}
			// The caller's list is changed in place. If no container equal to a new name container
			// was present, nothing is replaced.
			if(!fields.remove(Fields.NAME.createContainer())) {
				break nameCheck;
			}

			AttributeNode currentAttr = DataModelAccess.get(AttributeDataModelGenerator.class).findAttributeNode(
				key);
			// Appends a field named "attribute_" plus the node's object ID, for example
			// "attribute_42" for ID 42. It keeps the name field's label and priority.
			fields.add(new FieldContainer("attribute_" + currentAttr.getObjectID(), (Data) Fields.NAME.getLabel(), Fields.NAME.getPriority(), false, Symbol.NIL));
		} catch (QueryException e) {
			// Unlike a parse error, a failed attribute lookup goes to the caller instead of
			// producing an empty result.
			throw unwrapException(e);
		}
		
		// A ServerAccessException from the servlet goes to the caller.
		return ServletAccess.get(SearchServlet.class).executeReadingSearchIndex(query, scopeSelections, fields, includeExamples);
	}

	private static QueryException unwrapException(QueryException e) {
		return e;
	}

}
