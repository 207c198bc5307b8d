// Stand-in for the maker's library com.calnolio.lisa.widgets.layout: a grid form layout, laid out by a GridBagLayout where its preferred size fits; where not, only its crunch columns and rows shrink; width and height that no column or row asks for stay empty at the right and below the form.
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
	/** The minimum of each crunch column (row), by its index or by a component in it (found when laid out, as it may be added later). */
	private final java.util.Map<Object, Integer> crunchColumns = new java.util.HashMap<>();
	private final java.util.Map<Object, Integer> crunchRows = new java.util.HashMap<>();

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

	/** When the space is short, this column gives up width down to the minimum; the other columns keep their preferred width. */
	public void setColumnToCrunchIfNecessary(int column, int minimumWidth) {
		crunchColumns.put(column, minimumWidth);
	}

	public void setColumnToCrunchIfNecessary(Component component, int minimumWidth) {
		crunchColumns.put(component, minimumWidth);
	}

	/** When the space is short, this row gives up height down to the minimum; the other rows keep their preferred height. */
	public void setRowToCrunchIfNecessary(int row, int minimumHeight) {
		crunchRows.put(row, minimumHeight);
	}

	public void setRowToCrunchIfNecessary(Component component, int minimumHeight) {
		crunchRows.put(component, minimumHeight);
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

	/**
	 * The start of each column (or row) and the end of the last: each cell as wide as its widest component (a spanning one
	 * widens the last cell it spans); space left over goes by weight (none: it is left empty at the right and below), space lacking is taken
	 * from the crunch cells, in proportion to what each can give above its minimum.
	 */
	private int[] cellStarts(List<Component> cells, boolean horizontal, int start, int available) {
		int n = 0;
		for (Component c : cells) {
			GridBagConstraints g = grid.getConstraints(c);
			n = Math.max(n, horizontal ? g.gridx + g.gridwidth : g.gridy + g.gridheight);
		}
		int[] size = new int[n];
		double[] weight = new double[n];
		for (int pass = 0; pass < 2; pass++) {
			for (Component c : cells) {
				GridBagConstraints g = grid.getConstraints(c);
				int from = horizontal ? g.gridx : g.gridy;
				int last = from + (horizontal ? g.gridwidth : g.gridheight) - 1;
				if ((last == from) != (pass == 0)) {
					continue;
				}
				Dimension d = c.getPreferredSize();
				int need = horizontal ? d.width + g.insets.left + g.insets.right + g.ipadx : d.height + g.insets.top + g.insets.bottom + g.ipady;
				for (int i = from; i < last; i++) {
					need -= size[i];
				}
				size[last] = Math.max(size[last], need);
				weight[last] = Math.max(weight[last], horizontal ? g.weightx : g.weighty);
			}
		}
		int diff = available;
		double totalWeight = 0;
		for (int i = 0; i < n; i++) {
			diff -= size[i];
			totalWeight += weight[i];
		}
		if (diff < 0) {
			int[] minimum = size.clone();
			for (java.util.Map.Entry<Object, Integer> e : (horizontal ? crunchColumns : crunchRows).entrySet()) {
				GridBagConstraints g = e.getKey() instanceof Component ? grid.getConstraints((Component) e.getKey()) : null;
				int i = g == null ? (Integer) e.getKey() : horizontal ? g.gridx : g.gridy;
				if (i >= 0 && i < n) {
					minimum[i] = Math.min(minimum[i], e.getValue());
				}
			}
			int canGive = 0;
			for (int i = 0; i < n; i++) {
				canGive += size[i] - minimum[i];
			}
			int lacking = Math.min(-diff, canGive);
			for (int i = 0; i < n && lacking > 0; i++) {
				int taken = Math.min(lacking, (int) Math.ceil((double) -diff * (size[i] - minimum[i]) / Math.max(canGive, -diff)));
				size[i] -= taken;
				lacking -= taken;
			}
		} else if (totalWeight > 0) {
			int rest = diff;
			for (int i = 0; i < n; i++) {
				int add = (int) (diff * weight[i] / totalWeight);
				size[i] += add;
				rest -= add;
			}
			for (int i = n - 1; i >= 0 && rest > 0; i--) {
				if (weight[i] > 0) {
					size[i] += rest;
					rest = 0;
				}
			}
		}
		int[] starts = new int[n + 1];
		starts[0] = start;
		for (int i = 0; i < n; i++) {
			starts[i + 1] = starts[i] + size[i];
		}
		return starts;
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

	/** Where the preferred size fits, as a GridBagLayout; where it does not, the cells keep their preferred size but for the crunch columns and rows (a GridBagLayout would drop every cell to its minimum). */
	@Override
	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		Dimension pref = grid.preferredLayoutSize(parent);
		List<Component> cells = new ArrayList<>();
		for (Component c : parent.getComponents()) {
			GridBagConstraints g = grid.getConstraints(c);
			if (c.isVisible() && !titleComponents.contains(c) && g.gridx >= 0 && g.gridy >= 0 && g.gridwidth > 0 && g.gridheight > 0) {
				cells.add(c);
			}
		}
		if (parent.getWidth() >= pref.width && parent.getHeight() >= pref.height) {
			grid.layoutContainer(parent);
			// a GridBagLayout centres a grid without weights; a form starts at the top left, the space left over stays empty at the right and below
			int dx = grid.getLayoutOrigin().x - in.left, dy = grid.getLayoutOrigin().y - in.top;
			for (Component c : parent.getComponents()) {
				if ((dx > 0 || dy > 0) && !titleComponents.contains(c)) {
					c.setLocation(c.getX() - dx, c.getY() - dy);
				}
			}
		} else {
			int[] xs = cellStarts(cells, true, in.left, parent.getWidth() - in.left - in.right);
			int[] ys = cellStarts(cells, false, in.top, parent.getHeight() - in.top - in.bottom);
			for (Component c : cells) {
				GridBagConstraints g = grid.getConstraints(c);
				Dimension d = c.getPreferredSize();
				int x = xs[g.gridx] + g.insets.left, w = xs[g.gridx + g.gridwidth] - x - g.insets.right;
				int y = ys[g.gridy] + g.insets.top, h = ys[g.gridy + g.gridheight] - y - g.insets.bottom;
				int cw = g.fill == GridBagConstraints.BOTH || g.fill == GridBagConstraints.HORIZONTAL ? w : Math.min(w, d.width);
				int ch = g.fill == GridBagConstraints.BOTH || g.fill == GridBagConstraints.VERTICAL ? h : Math.min(h, d.height);
				int a = g.anchor;
				x += a == GridBagConstraints.WEST || a == GridBagConstraints.NORTHWEST || a == GridBagConstraints.SOUTHWEST ? 0
						: a == GridBagConstraints.EAST || a == GridBagConstraints.NORTHEAST || a == GridBagConstraints.SOUTHEAST ? w - cw : (w - cw) / 2;
				y += a == GridBagConstraints.NORTH || a == GridBagConstraints.NORTHWEST || a == GridBagConstraints.NORTHEAST ? 0
						: a == GridBagConstraints.SOUTH || a == GridBagConstraints.SOUTHWEST || a == GridBagConstraints.SOUTHEAST ? h - ch : (h - ch) / 2;
				c.setBounds(x, y, Math.max(0, cw), Math.max(0, ch));
			}
		}
		int x = parent.getWidth() - in.right;
		for (Component c : titleComponents) {
			Dimension d = c.getPreferredSize();
			x -= d.width;
			c.setBounds(x, Math.max(0, (in.top - d.height) / 2), d.width, d.height);
		}
	}
}
