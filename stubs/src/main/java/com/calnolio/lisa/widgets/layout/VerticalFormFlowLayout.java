// Stand-in for the maker's library com.calnolio.lisa.widgets.layout: a form layout that stacks its components in rows.
package com.calnolio.lisa.widgets.layout;

import java.awt.Component;
import java.awt.Container;

public class VerticalFormFlowLayout extends FormLayout {

	private int row;

	public VerticalFormFlowLayout(Container container, int gap) {
		super(container, gap);
		addColumnToFillIfSpaceAvailable(0);
		// the rows take the width there is, however wide they would like to be
		setColumnToCrunchIfNecessary(0, 0);
	}

	public static VerticalFormFlowLayout createDefault(Container container) {
		return new VerticalFormFlowLayout(container, 4);
	}

	public static VerticalFormFlowLayout createEmbeddedDefault(Container container) {
		return new VerticalFormFlowLayout(container, 4);
	}

	public static VerticalFormFlowLayout createEmbeddedDefaultFillLastRow(Container container) {
		return new VerticalFormFlowLayout(container, 4);
	}

	public static VerticalFormFlowLayout createEmbeddedMinorGapFillLastRow(Container container) {
		return new VerticalFormFlowLayout(container, 2);
	}

	public static VerticalFormFlowLayout createForApplicationFrame(Container container) {
		return new VerticalFormFlowLayout(container, 0);
	}

	public static VerticalFormFlowLayout createForDetailPanel(Container container) {
		return new VerticalFormFlowLayout(container, 8);
	}

	public static VerticalFormFlowLayout createForDetailPanel(Container container, boolean fillLastRow) {
		return new VerticalFormFlowLayout(container, 8);
	}

	public static VerticalFormFlowLayout createForSectionPanel(Container container) {
		return new VerticalFormFlowLayout(container, 8);
	}

	public static VerticalFormFlowLayout createForUIContainer(Container container) {
		return new VerticalFormFlowLayout(container, 0);
	}

	public static VerticalFormFlowLayout createForRadioButtons(Container container) {
		return new VerticalFormFlowLayout(container, 2);
	}

	public void addRow(Component component) {
		add(0, row++, component, FormAlignment.HORIZONTAL_FILL);
	}

	public void addRow(Component component, FormAlignment alignment) {
		add(0, row++, component, alignment);
	}

	public void addFillableRow(Component component) {
		addRowToFillIfSpaceAvailable(row);
		add(0, row++, component, FormAlignment.BOTH_FILL);
	}

	public void addFillableRow(Component component, double weight, FormAlignment alignment) {
		addRowToFillIfSpaceAvailable(row);
		add(0, row++, component, alignment);
	}

	public void addCrunchableRow(Component component, int minimumHeight) {
		setRowToCrunchIfNecessary(component, minimumHeight);
		add(0, row++, component, FormAlignment.HORIZONTAL_FILL);
	}

	public void setCrunchableRow(Component component, int minimumHeight) {
		setRowToCrunchIfNecessary(component, minimumHeight);
	}

	public void addCrunchableAndFillableRow(Component component, int minimumHeight) {
		setRowToCrunchIfNecessary(component, minimumHeight);
		addFillableRow(component);
	}
}
