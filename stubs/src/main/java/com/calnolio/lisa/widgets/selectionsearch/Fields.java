// Stand-in for the maker's library com.calnolio.lisa.widgets.selectionsearch: the standard fields a full text search looks in.
package com.calnolio.lisa.widgets.selectionsearch;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

public enum Fields {
	NAME("name", UIText.DE("Name"), 10, true), DESCRIPTION("description", UIText.DE("Beschreibung"), 5, true);

	private final String fieldName;
	private final UIText label;
	private final int priority;
	private final boolean defaultField;

	Fields(String fieldName, UIText label, int priority, boolean defaultField) {
		this.fieldName = fieldName;
		this.label = label;
		this.priority = priority;
		this.defaultField = defaultField;
	}

	public String getFieldName() {
		return fieldName;
	}

	public UIText getLabel() {
		return label;
	}

	public int getPriority() {
		return priority;
	}

	public boolean isDefaultField() {
		return defaultField;
	}

	public FieldContainer createContainer() {
		return new FieldContainer(fieldName, label, priority, defaultField, Symbol.NIL);
	}
}
