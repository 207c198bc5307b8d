// Stand-in for the maker's library com.calnolio.lisa.widgets.layout: a form layout that lines its components up in columns.
package com.calnolio.lisa.widgets.layout;

import java.awt.Component;
import java.awt.Container;

public class HorizontalFormFlowLayout extends FormLayout {

	private int column;

	public HorizontalFormFlowLayout(Container container, int gap) {
		super(container, gap);
	}

	public static HorizontalFormFlowLayout createDefault(Container container) {
		return new HorizontalFormFlowLayout(container, 4);
	}

	public static HorizontalFormFlowLayout createEmbeddedDefault(Container container) {
		return new HorizontalFormFlowLayout(container, 4);
	}

	public static HorizontalFormFlowLayout createForMinorComponents(Container container) {
		return new HorizontalFormFlowLayout(container, 2);
	}

	public static HorizontalFormFlowLayout createForRadioButtons(Container container) {
		return new HorizontalFormFlowLayout(container, 8);
	}

	public static HorizontalFormFlowLayout createForToolBarButtons(Container container) {
		return new HorizontalFormFlowLayout(container, 4);
	}

	public static HorizontalFormFlowLayout createNoGap(Container container) {
		return new HorizontalFormFlowLayout(container, 0);
	}

	public void addColumn(Component component) {
		add(column++, 0, component, FormAlignment.WEST);
	}

	public void addColumn(Component component, FormAlignment alignment) {
		add(column++, 0, component, alignment);
	}

	public void addFillableColumn(Component component) {
		addColumnToFillIfSpaceAvailable(column);
		add(column++, 0, component, FormAlignment.HORIZONTAL_FILL);
	}

	public void addFillableColumn(Component component, FormAlignment alignment) {
		addColumnToFillIfSpaceAvailable(column);
		add(column++, 0, component, alignment);
	}

	public void addFillableColumn(Component component, double weight, FormAlignment alignment) {
		addFillableColumn(component, alignment);
	}

	public void setCrunchableColumn(Component component, int minimumWidth) {
		setColumnToCrunchIfNecessary(component, minimumWidth);
	}
}
