// Stand-in for the maker's library com.calnolio.common: AbstractJobElement, a DOM element whose settings are kept as attributes of the node (saved with the DOM).
package com.calnolio.common.dom.taskmanagement.elements;

public class AbstractJobElement extends com.calnolio.common.dom.base.node.AbstractDOMNode {

	public boolean isActivated() {
		return Boolean.TRUE.equals(getValue("activated"));
	}

	/** The settings a job of this element runs with: a new (changeable) map of the element's attributes. */
	public java.util.Map<java.lang.String, java.lang.Object> getExecutionParameters() {
		return new java.util.HashMap<>(getAttributes());
	}

	/** The debug details set on the element (attribute "debugDetails"); NIL if none. */
	public ln.base_data.Data<?> getDebugDetails() {
		Object details = getValue("debugDetails");
		return details instanceof ln.base_data.Data ? (ln.base_data.Data<?>) details : ln.base_data.text.Text.NIL;
	}

	/** Whether the element names the key in its list attribute, when it does not use all databases (attribute "useAllDatabases", true if unset). */
	boolean listsModelKey(String listAttribute, ln.imdb.string.ModelKey key) {
		Object keys = getValue(listAttribute);
		return Boolean.FALSE.equals(getValue("useAllDatabases")) && keys instanceof java.util.Collection && ((java.util.Collection<?>) keys).contains(key);
	}

	/** Replaces the old key by the new one in the list attribute. */
	void replaceModelKey(String listAttribute, ln.imdb.string.ModelKey oldKey, ln.imdb.string.ModelKey newKey) {
		Object keys = getValue(listAttribute);
		if (keys instanceof java.util.List && ((java.util.List<?>) keys).contains(oldKey)) {
			java.util.List<Object> changed = new java.util.ArrayList<>((java.util.List<?>) keys);
			changed.replaceAll(k -> oldKey.equals(k) ? newKey : k);
			setValue(null, listAttribute, changed);
		}
	}
}
