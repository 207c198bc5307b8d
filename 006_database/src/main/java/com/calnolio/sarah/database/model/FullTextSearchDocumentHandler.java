package com.calnolio.sarah.database.model;

import com.calnolio.changeevent.database.model.ChangeEvent;
import com.calnolio.changeevent.database.model.ChangeEventManager;
import com.calnolio.identifiable.database.model.DefaultIdentifiable;
import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.selectionsearch.DefaultSearchResult;
import com.calnolio.lisa.widgets.selectionsearch.FacetContainer;
import com.calnolio.lisa.widgets.selectionsearch.Facets;
import com.calnolio.lisa.widgets.selectionsearch.FieldContainer;
import com.calnolio.lisa.widgets.selectionsearch.Fields;
import com.calnolio.lisa.widgets.selectionsearch.ResultContainer;
import com.calnolio.sarah.database.model.tree.DescriptionNode;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.tree.Tree;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.base_data.time.point.UTC_MS;
import ln.imdb.search.FullTextDatabase;
import ln.imdb.search.FullTextSearchable;
import ln.imdb.search.LNField;
import ln.imdb.search.SearchException;

import org.jetbrains.annotations.NotNull;

/**
 * Builds the full text search data of the model's objects (fields and facets) and searches the objects of a full
 * text database: an object is a hit when one of the asked fields contains every word of the query and its facets
 * match the given filters.
 */
public final class FullTextSearchDocumentHandler {

	/** The field that identifies an object in the search data. */
	public static final String OID_FIELD = "oid";

	/** At most this many hits are returned. */
	private static final int MAX_RESULTS = 1000;

	private FullTextSearchDocumentHandler() {
	}

	/**
	 * Adds the searchable text fields of the object: its ID, name and, for description nodes, the description.
	 */
	public static void fillIndexable(@NotNull List<LNField> indexFields, @NotNull Identifiable identifiable) {
		indexFields.add(getUniqueField(identifiable));
		indexFields.add(new LNField(Fields.NAME.getFieldName(), identifiable.getNameAsString()));
		if (identifiable instanceof DescriptionNode) {
			indexFields.add(new LNField(Fields.DESCRIPTION.getFieldName(), ((DescriptionNode) identifiable).getDescription()));
		}
	}

	@NotNull
	public static LNField getUniqueField(@NotNull Identifiable identifiable) {
		return new LNField(OID_FIELD, Long.toString(identifiable.getObjectID()));
	}

	/**
	 * The facet values of the object: its type and, for tree nodes, the name of the tree (workspace) it belongs to.
	 */
	@NotNull
	public static Map<String, Data> getFacets(@NotNull DefaultIdentifiable identifiable) {
		Map<String, Data> facets = new HashMap<>();
		facets.put(Facets.TYPE.name(), identifiable.getFacetType());
		if (identifiable instanceof Node) {
			Tree tree = ((Node) identifiable).getTree();
			if (tree != null) {
				facets.put(Facets.WORKSPACE.name(), Text.valueOf(tree.getNameAsString()));
			}
		}
		return facets;
	}

	/**
	 * The search data is read from the objects themselves when a search runs, so a deleted object drops out without
	 * further work; nothing is kept here.
	 */
	public static void addObjectToDeleteFromIndex(@NotNull Identifiable identifiable) {
	}

	/**
	 * Searches the objects of the database.
	 *
	 * @param query       the words to look for, separated by blanks
	 * @param filters     facet name to the accepted values; a facet not named accepts every value
	 * @param fields      the fields to look in; none means all fields
	 * @param abortCheck  asked during the search; true ends it with UserAbortedException
	 * @param cacheResult not used, the search data is always read from the objects
	 */
	@NotNull
	public static ResultContainer<DefaultSearchResult> search(@NotNull FullTextDatabase database, String query,
			Map<String, List<Data>> filters, List<FieldContainer> fields, BooleanSupplier abortCheck, boolean cacheResult)
			throws SearchException, IOException, UserAbortedException {
		String[] words = query == null ? new String[0] : query.toLowerCase(Locale.ROOT).trim().split("\\s+");
		List<DefaultSearchResult> hits = new ArrayList<>();
		Map<String, FacetContainer> facetCounts = new LinkedHashMap<>();
		boolean more = false;
		for (FullTextSearchable searchable : database.readSearchables()) {
			if (abortCheck != null && abortCheck.getAsBoolean()) {
				throw new UserAbortedException();
			}
			if (!(searchable instanceof DefaultIdentifiable)) {
				continue;
			}
			DefaultIdentifiable identifiable = (DefaultIdentifiable) searchable;
			Map<String, Data> facets = getFacets(identifiable);
			if (!matchesFilters(facets, filters) || !matchesQuery(identifiable, words, fields)) {
				continue;
			}
			if (hits.size() >= MAX_RESULTS) {
				more = true;
				break;
			}
			hits.add(new DefaultSearchResult(identifiable.getObjectID(), identifiable.getNameAsString(),
					identifiable.getClass().getSimpleName(), identifiable.getSymbol()));
			for (Map.Entry<String, Data> facet : facets.entrySet()) {
				facetCounts.computeIfAbsent(facet.getKey(), FacetContainer::new).count(facet.getValue());
			}
		}
		return new ResultContainer<>(hits, more, facetCounts, query);
	}

	private static boolean matchesFilters(Map<String, Data> facets, Map<String, List<Data>> filters) {
		if (filters == null) {
			return true;
		}
		for (Map.Entry<String, List<Data>> filter : filters.entrySet()) {
			if (filter.getValue() == null || filter.getValue().isEmpty()) {
				continue;
			}
			if (!filter.getValue().contains(facets.get(filter.getKey()))) {
				return false;
			}
		}
		return true;
	}

	private static boolean matchesQuery(Identifiable identifiable, String[] words, List<FieldContainer> fields) {
		List<LNField> indexFields = new ArrayList<>();
		fillIndexable(indexFields, identifiable);
		StringBuilder text = new StringBuilder();
		for (LNField field : indexFields) {
			if (field.getValue() != null && (fields == null || fields.isEmpty() || containsField(fields, field.getName()))) {
				text.append(field.getValue().toLowerCase(Locale.ROOT)).append('\n');
			}
		}
		for (String word : words) {
			if (!word.isEmpty() && text.indexOf(word) < 0) {
				return false;
			}
		}
		return true;
	}

	private static boolean containsField(List<FieldContainer> fields, String name) {
		for (FieldContainer field : fields) {
			if (field.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The values of the given facets over all objects of the database, with the number of objects for each value.
	 */
	@NotNull
	public static Map<String, FacetContainer> getAllFacets(@NotNull FullTextDatabase database, @NotNull List<Facets> facets)
			throws IOException {
		Map<String, FacetContainer> result = new LinkedHashMap<>();
		for (Facets facet : facets) {
			result.put(facet.name(), new FacetContainer(facet.name()));
		}
		for (FullTextSearchable searchable : database.readSearchables()) {
			if (!(searchable instanceof DefaultIdentifiable)) {
				continue;
			}
			for (Map.Entry<String, Data> value : getFacets((DefaultIdentifiable) searchable).entrySet()) {
				FacetContainer container = result.get(value.getKey());
				if (container != null) {
					container.count(value.getValue());
				}
			}
		}
		return result;
	}

	/**
	 * For each object ID the time of its first and of its last change event, NIL where there is none.
	 */
	@NotNull
	public static List<UTC_MS[]> calculateChangeEvents(@NotNull List<String> ids) {
		List<UTC_MS[]> result = new ArrayList<>();
		for (String id : ids) {
			List<ChangeEvent> events = ChangeEventManager.current().getChangeEvents(Long.parseLong(id));
			if (events.isEmpty()) {
				result.add(new UTC_MS[] { UTC_MS.NIL, UTC_MS.NIL });
			} else {
				result.add(new UTC_MS[] { UTC_MS.valueOf(events.get(0).getTime()),
						UTC_MS.valueOf(events.get(events.size() - 1).getTime()) });
			}
		}
		return result;
	}
}
