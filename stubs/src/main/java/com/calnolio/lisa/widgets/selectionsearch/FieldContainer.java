// Stand-in for the maker's library com.calnolio.lisa.widgets.selectionsearch: a field to search in, with its label and weight; equal by field name.
package com.calnolio.lisa.widgets.selectionsearch;

public class FieldContainer implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final ln.base_data.Data label;
	private final int priority;
	private final boolean defaultField;
	private final ln.base_data.other.Symbol symbol;

	public FieldContainer(String name, ln.base_data.Data label, int priority, boolean defaultField, ln.base_data.other.Symbol symbol) {
		this.name = name;
		this.label = label;
		this.priority = priority;
		this.defaultField = defaultField;
		this.symbol = symbol;
	}

	public String getName() {
		return name;
	}

	public ln.base_data.Data getLabel() {
		return label;
	}

	public int getPriority() {
		return priority;
	}

	public boolean isDefaultField() {
		return defaultField;
	}

	public ln.base_data.other.Symbol getSymbol() {
		return symbol;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof FieldContainer && ((FieldContainer) o).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
