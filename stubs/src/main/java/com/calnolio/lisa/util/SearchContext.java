// Stand-in for the maker's library com.calnolio.lisa.util: one text search in a tree: the text, where to start, the direction, the model language; tells whether a text matches.
package com.calnolio.lisa.util;

import java.util.Locale;

public class SearchContext implements java.io.Serializable {

	public enum SearchDirection {
		NEW, NEXT, PREVIOUS
	}

	/** Says where (in which object) a search starts on the server. */
	public interface SearchParameter extends java.io.Serializable {
	}

	/** A search that starts at the object with this id. */
	public static class ObjectIDSearchParameter implements SearchParameter {

		private final long objectID;

		public ObjectIDSearchParameter(long objectID) {
			this.objectID = objectID;
		}

		public long getObjectID() {
			return objectID;
		}
	}

	private final String searchObject;
	private final Object pivotNode;
	private final boolean searchDescription;
	private final SearchDirection direction;
	private SearchParameter searchParameter;
	private String modelLocaleKey;
	private Object startNode;

	public SearchContext(String searchObject, Object pivotNode, boolean searchDescription, SearchDirection direction) {
		this.searchObject = searchObject == null ? "" : searchObject;
		this.pivotNode = pivotNode;
		this.searchDescription = searchDescription;
		this.direction = direction;
	}

	public String getSearchObject() {
		return searchObject;
	}

	/** True if the text contains the searched text (ignoring case). */
	public boolean found(String text) {
		return text != null && text.toLowerCase(Locale.ROOT).contains(searchObject.toLowerCase(Locale.ROOT));
	}

	/** True if the text contains the searched text (ignoring case). */
	public boolean found(String text, String searchObject) {
		return text != null && searchObject != null && text.toLowerCase(Locale.ROOT).contains(searchObject.toLowerCase(Locale.ROOT));
	}

	public Object getPivotNode() {
		return pivotNode;
	}

	public boolean isSearchDescription() {
		return searchDescription;
	}

	public SearchDirection getDirection() {
		return direction;
	}

	public SearchParameter getSearchParameter() {
		return searchParameter;
	}

	public void setSearchParameter(SearchParameter searchParameter) {
		this.searchParameter = searchParameter;
	}

	public String getModelLocaleKey() {
		return modelLocaleKey;
	}

	public void setModelLocaleKey(String modelLocaleKey) {
		this.modelLocaleKey = modelLocaleKey;
	}

	public Object getStartNode() {
		return startNode;
	}

	public void setStartNode(Object startNode) {
		this.startNode = startNode;
	}
}
