// Stand-in for the maker's library com.calnolio.lisa.widgets.layout: a grid form layout, laid out by a GridBagLayout.
package com.calnolio.lisa.widgets.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JComponent;

public class FormLayout implements java.awt.LayoutManager2 {

	public static final FormAlignment BOTH_FILL = FormAlignment.BOTH_FILL;
	public static final FormAlignment CENTER = FormAlignment.CENTER;
	public static final FormAlignment HORIZONTAL_FILL = FormAlignment.HORIZONTAL_FILL;
	public static final FormAlignment VERTICAL_FILL = FormAlignment.VERTICAL_FILL;
	public static final FormAlignment WEST = FormAlignment.WEST;
	public static final FormAlignment EAST = FormAlignment.EAST;
	public static final FormAlignment NORTH = FormAlignment.NORTH;
	public static final FormAlignment NORTHWEST = FormAlignment.NORTHWEST;
	public static final FormAlignment NORTHEAST = FormAlignment.NORTHEAST;
	public static final FormAlignment NORTH_FILL = FormAlignment.NORTH_FILL;
	public static final FormAlignment LABEL_WEST = FormAlignment.LABEL_WEST;
	public static final FormAlignment LABEL_EAST = FormAlignment.LABEL_EAST;

	/** Keeps the first columns of several form layouts at one width. */
	public static class ColumnWidthController {
		private final List<Component> components = new ArrayList<>();

		public void register(Component component) {
			components.add(component);
		}

		public int getWidth() {
			int w = 0;
			for (Component c : components) {
				w = Math.max(w, c.getPreferredSize().width);
			}
			return w;
		}
	}

	public enum HideMode {
		REMOVE_NOTHING, REMOVE_EMPTY_ROWS
	}

	private final GridBagLayout grid = new GridBagLayout();
	private final Container container;
	private final int gap;
	private final Set<Integer> fillColumns = new HashSet<>();
	private final Set<Integer> fillRows = new HashSet<>();
	private HideMode hideMode = HideMode.REMOVE_EMPTY_ROWS;
	private double lastColumnWeight = -1;
	private final List<Component> titleComponents = new ArrayList<>();

	public FormLayout(Container container, int gap) {
		this.container = container;
		this.gap = gap;
		if (container != null) {
			container.setLayout(this);
		}
	}

	public static FormLayout createDefault(Container container) {
		return new FormLayout(container, 4);
	}

	public static FormLayout createEmbeddedDefault(Container container) {
		return new FormLayout(container, 4);
	}

	public static FormLayout createNoGap(Container container) {
		return new FormLayout(container, 0);
	}

	public static FormLayout create(Container container, FormGap gap, boolean embedded) {
		return new FormLayout(container, gap == null ? 0 : gap.getPixels());
	}

	public static Component createCheckBoxGapComponent() {
		return Box.createHorizontalStrut(20);
	}

	public void add(int column, int row, Component component) {
		add(column, row, 1, 1, component, FormAlignment.WEST);
	}

	public void add(int column, int row, Component component, FormAlignment alignment) {
		add(column, row, 1, 1, component, alignment);
	}

	public void add(int column, int row, int width, int height, Component component) {
		add(column, row, width, height, component, FormAlignment.WEST);
	}

	public void add(int column, int row, int width, int height, Component component, FormAlignment alignment) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = column;
		c.gridy = row;
		c.gridwidth = width;
		c.gridheight = height;
		c.insets = new Insets(row == 0 ? 0 : gap, column == 0 ? 0 : gap, 0, 0);
		FormAlignment a = alignment == null ? FormAlignment.WEST : alignment;
		switch (a) {
			case BOTH_FILL: c.fill = GridBagConstraints.BOTH; break;
			case HORIZONTAL_FILL: c.fill = GridBagConstraints.HORIZONTAL; break;
			case VERTICAL_FILL: c.fill = GridBagConstraints.VERTICAL; break;
			case NORTH_FILL: c.fill = GridBagConstraints.HORIZONTAL; c.anchor = GridBagConstraints.NORTH; break;
			case CENTER: c.anchor = GridBagConstraints.CENTER; break;
			case EAST: case LABEL_EAST: c.anchor = GridBagConstraints.EAST; break;
			case NORTH: c.anchor = GridBagConstraints.NORTH; break;
			case NORTHWEST: c.anchor = GridBagConstraints.NORTHWEST; break;
			case NORTHEAST: c.anchor = GridBagConstraints.NORTHEAST; break;
			default: c.anchor = GridBagConstraints.WEST;
		}
		c.weightx = weightX(c, column, -1);
		c.weighty = fillRows.contains(row) ? 1 : 0;
		if (container != null) {
			container.add(component, c);
		} else {
			grid.setConstraints(component, c);
		}
	}

	/** Sets the gap above a row. */
	public void setVerticalGapBefore(int row, FormGap gap) {
		for (Component c : container == null ? new Component[0] : container.getComponents()) {
			GridBagConstraints gc = grid.getConstraints(c);
			if (gc.gridy == row) {
				gc.insets = new Insets(gap.getPixels(), gc.insets.left, gc.insets.bottom, gc.insets.right);
				grid.setConstraints(c, gc);
			}
		}
	}

	public void setVerticalGapBefore(Component component, FormGap gap) {
		setVerticalGapBefore(grid.getConstraints(component).gridy, gap);
	}

	public void setHorizontalGapBefore(Component component, FormGap gap) {
		setHorizontalGapBefore(grid.getConstraints(component).gridx, gap);
	}

	/** Sets the gap left of a column. */
	public void setHorizontalGapBefore(int column, FormGap gap) {
		for (Component c : container == null ? new Component[0] : container.getComponents()) {
			GridBagConstraints gc = grid.getConstraints(c);
			if (gc.gridx == column) {
				gc.insets = new Insets(gc.insets.top, gap.getPixels(), gc.insets.bottom, gc.insets.right);
				grid.setConstraints(c, gc);
			}
		}
	}

	/** A component shown at the right end of the panel's title line (laid out in layoutContainer). */
	public void addTitleComponent(Component component) {
		titleComponents.add(component);
		if (container != null) {
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.anchor = GridBagConstraints.NORTHEAST;
			container.add(component, c);
		}
	}

	public List<Component> getTitleComponents() {
		return titleComponents;
	}

	public void addColumnToFillIfSpaceAvailable(int column) {
		fillColumns.add(column);
		reweigh();
	}

	public void addColumnToFillIfSpaceAvailable(Component component) {
		addColumnToFillIfSpaceAvailable(grid.getConstraints(component).gridx);
	}

	public void addRowToFillIfSpaceAvailable(int row) {
		fillRows.add(row);
		reweigh();
	}

	public void addRowToFillIfSpaceAvailable(Component component) {
		addRowToFillIfSpaceAvailable(grid.getConstraints(component).gridy);
	}

	public void setLastColumnToFillIfSpaceAvailable(double weight) {
		lastColumnWeight = weight;
		reweigh();
	}

	public void setColumnToCrunchIfNecessary(int column, int minimumWidth) {
		// a GridBagLayout shrinks cells down to their minimum size on its own
	}

	public void setColumnToCrunchIfNecessary(Component component, int minimumWidth) {
		setMinimumWidth(component, minimumWidth);
	}

	public void setRowToCrunchIfNecessary(int row, int minimumHeight) {
		// a GridBagLayout shrinks cells down to their minimum size on its own
	}

	public void setRowToCrunchIfNecessary(Component component, int minimumHeight) {
		if (component instanceof JComponent) {
			Dimension d = component.getMinimumSize();
			((JComponent) component).setMinimumSize(new Dimension(d.width, minimumHeight));
		}
	}

	private static void setMinimumWidth(Component component, int minimumWidth) {
		if (component instanceof JComponent) {
			Dimension d = component.getMinimumSize();
			((JComponent) component).setMinimumSize(new Dimension(minimumWidth, d.height));
		}
	}

	public void setColumnWidthController(int column, ColumnWidthController controller) {
		if (container != null) {
			for (Component c : container.getComponents()) {
				if (grid.getConstraints(c).gridx == column) {
					controller.register(c);
				}
			}
		}
	}

	public void setHideMode(HideMode hideMode) {
		this.hideMode = hideMode;
	}

	public void removeAllComponents() {
		if (container != null) {
			container.removeAll();
			container.revalidate();
		}
	}

	/** A fill column takes the free width; else the last column as set; else, a little, a cell that fills horizontally. */
	private double weightX(GridBagConstraints c, int column, int lastColumn) {
		if (fillColumns.contains(column)) {
			return 1;
		}
		if (lastColumnWeight >= 0 && column == lastColumn) {
			return lastColumnWeight;
		}
		return c.fill == GridBagConstraints.HORIZONTAL || c.fill == GridBagConstraints.BOTH ? 0.001 : 0;
	}

	private void reweigh() {
		if (container == null) {
			return;
		}
		int lastColumn = 0;
		for (Component c : container.getComponents()) {
			lastColumn = Math.max(lastColumn, grid.getConstraints(c).gridx);
		}
		for (Component c : container.getComponents()) {
			GridBagConstraints gc = grid.getConstraints(c);
			gc.weightx = weightX(gc, gc.gridx, lastColumn);
			gc.weighty = fillRows.contains(gc.gridy) ? 1 : 0;
			grid.setConstraints(c, gc);
		}
		container.revalidate();
	}

	@Override
	public void addLayoutComponent(Component comp, Object constraints) {
		grid.addLayoutComponent(comp, constraints);
	}

	@Override
	public void addLayoutComponent(String name, Component comp) {
		grid.addLayoutComponent(name, comp);
	}

	@Override
	public void removeLayoutComponent(Component comp) {
		grid.removeLayoutComponent(comp);
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		return grid.preferredLayoutSize(parent);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return grid.minimumLayoutSize(parent);
	}

	@Override
	public Dimension maximumLayoutSize(Container target) {
		return grid.maximumLayoutSize(target);
	}

	@Override
	public float getLayoutAlignmentX(Container target) {
		return grid.getLayoutAlignmentX(target);
	}

	@Override
	public float getLayoutAlignmentY(Container target) {
		return grid.getLayoutAlignmentY(target);
	}

	@Override
	public void invalidateLayout(Container target) {
		grid.invalidateLayout(target);
	}

	@Override
	public void layoutContainer(Container parent) {
		grid.layoutContainer(parent);
		Insets in = parent.getInsets();
		int x = parent.getWidth() - in.right;
		for (Component c : titleComponents) {
			Dimension d = c.getPreferredSize();
			x -= d.width;
			c.setBounds(x, Math.max(0, (in.top - d.height) / 2), d.width, d.height);
		}
	}
}
