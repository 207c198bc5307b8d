// Stand-in for the maker's library com.calnolio.lisa.widgets: a titled form panel on a FormLayout; hands its usable state on to its children.
package com.calnolio.lisa.widgets;

import java.awt.Component;
import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.base_data.Data;
import ln.ui_x.XComponent;

public class FormPanel extends LNPanel {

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

	public enum FormPanelType {
		OUTER, INNER, GENERAL_PANEL, SUB_FORM_PANEL, EMPTY
	}

	private Data<?> title;
	private final boolean bordered;
	private boolean usable = true;
	private Usable.Callback usableCallback;
	private String togglingKey;
	private boolean collapsed;
	private FormPanelType formPanelType = FormPanelType.OUTER;

	public FormPanel() {
		this(null, false, null);
	}

	public FormPanel(boolean bordered) {
		this(null, bordered, null);
	}

	public FormPanel(Data<?> title, boolean bordered) {
		this(title, bordered, null);
	}

	public FormPanel(Data<?> title, boolean bordered, Usable.Callback usableCallback) {
		this.bordered = bordered;
		this.usableCallback = usableCallback;
		FormLayout.createDefault(this);
		setTitle(title);
	}

	/** The kind of panel: an empty one shows no border. */
	public void setFormPanelType(FormPanelType formPanelType) {
		this.formPanelType = formPanelType;
		if (formPanelType == FormPanelType.EMPTY) {
			setBorder(null);
		}
	}

	public FormLayout getFormLayout() {
		return getLayout() instanceof FormLayout ? (FormLayout) getLayout() : FormLayout.createDefault(this);
	}

	public void add(int column, int row, Component component) {
		getFormLayout().add(column, row, component);
	}

	public void add(int column, int row, Component component, FormAlignment alignment) {
		getFormLayout().add(column, row, component, alignment);
	}

	public void add(int column, int row, int width, int height, Component component) {
		getFormLayout().add(column, row, width, height, component);
	}

	public void add(int column, int row, int width, int height, Component component, FormAlignment alignment) {
		getFormLayout().add(column, row, width, height, component, alignment);
	}

	public void addColToFillIfSpaceAvailable(int column) {
		getFormLayout().addColumnToFillIfSpaceAvailable(column);
	}

	public void addColToFillIfSpaceAvailable(Component component) {
		getFormLayout().addColumnToFillIfSpaceAvailable(component);
	}

	public void addRowToFillIfSpaceAvailable(int row) {
		getFormLayout().addRowToFillIfSpaceAvailable(row);
	}

	public void addRowToFillIfSpaceAvailable(Component component) {
		getFormLayout().addRowToFillIfSpaceAvailable(component);
	}

	public void setColToCrunchIfNecessary(Component component, int minimumWidth) {
		getFormLayout().setColumnToCrunchIfNecessary(component, minimumWidth);
	}

	public void setColToCrunchIfNecessary(int column, int minimumWidth) {
		getFormLayout().setColumnToCrunchIfNecessary(column, minimumWidth);
	}

	public void setRowToCrunchIfNecessary(Component component, int minimumHeight) {
		getFormLayout().setRowToCrunchIfNecessary(component, minimumHeight);
	}

	public void setRowToCrunchIfNecessary(int row, int minimumHeight) {
		getFormLayout().setRowToCrunchIfNecessary(row, minimumHeight);
	}

	public void setVerticalGapBefore(int row, FormGap gap) {
		getFormLayout().setVerticalGapBefore(row, gap);
	}

	public void setVerticalGapBefore(Component component, FormGap gap) {
		getFormLayout().setVerticalGapBefore(component, gap);
	}

	/** Lets the user fold the panel; the key names where its folded state is kept. */
	public void enableToggling(String key) {
		enableToggling(key, false);
	}

	public void enableToggling(String key, boolean collapsed) {
		this.togglingKey = key;
		this.collapsed = collapsed;
	}

	public Data<?> getTitle() {
		return title;
	}

	public void setTitle(Data<?> title) {
		this.title = title;
		if (bordered) {
			setBorder(title == null || title.isNIL() ? BorderFactory.createEtchedBorder() : BorderFactory.createTitledBorder(String.valueOf(title)));
		} else if (title != null && !title.isNIL()) {
			// Without a frame line the title still heads the panel.
			setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), String.valueOf(title)));
		}
	}

	/** The UI scale the component is shown in. */
	protected com.calnolio.ui_scaling.dto.UIScaleContext uiScaleContext = new com.calnolio.ui_scaling.dto.UIScaleContext();

	/** The UI scale changed: lay out again. */
	public void uiScaleContextChanged(com.calnolio.ui_scaling.dto.UIScaleContext context) {
		this.uiScaleContext = context;
		revalidate();
	}

	/** The usable state a child gets; by default the one handed on. */
	public boolean shouldSetUsable(Usable usable, boolean newUsable) {
		return newUsable;
	}

	private com.calnolio.lisa.panelwidgets.PanelModel model;

	/** The panel model the fields of this panel show. */
	public void setModel(com.calnolio.lisa.panelwidgets.PanelModel model) {
		this.model = model;
	}

	public com.calnolio.lisa.panelwidgets.PanelModel getModel() {
		return model;
	}

	public void setUsableCallback(Usable.Callback callback) {
		this.usableCallback = callback;
	}

	public void setUsable(boolean usable) {
		this.usable = usable;
		handOnUsable(this, usable, usableCallback);
	}

	public boolean isUsable() {
		return usable;
	}

	/** Sets the usable state of the container's children (a tabbed pane's tabs, the pane itself can still be switched); the callback answers the state each one gets. */
	public static void handOnUsable(Container container, boolean usable, Usable.Callback callback) {
		for (Component c : container.getComponents()) {
			if (c instanceof Usable) {
				((Usable) c).setUsable(callback == null ? usable : callback.shouldSetUsable((Usable) c, usable));
			} else if (c instanceof javax.swing.JScrollPane && ((javax.swing.JScrollPane) c).getViewport().getView() instanceof FormPanel) {
				// a form scrolled inside the form
				handOnUsable(((javax.swing.JScrollPane) c).getViewport(), usable, callback);
			} else if (c instanceof JComponent && !(c instanceof JPanel) && !(c instanceof javax.swing.JTabbedPane)) {
				c.setEnabled(usable);
			} else if (c instanceof Container) {
				handOnUsable((Container) c, usable, callback);
			}
		}
	}
}
