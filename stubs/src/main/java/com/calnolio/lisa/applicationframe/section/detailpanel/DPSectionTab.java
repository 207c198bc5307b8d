// Stand-in for the maker's library com.calnolio.lisa.applicationframe: one tab of a detail panel section.
package com.calnolio.lisa.applicationframe.section.detailpanel;

import javax.swing.JPanel;

import com.calnolio.lisa.widgets.Usable;

import ln.base_data.Data;
import ln.ui_x.XComponent;

public class DPSectionTab extends JPanel implements Usable, Usable.Callback, XComponent, com.calnolio.lisa.locale.Localizable {

	private final Data<?> title;
	private final boolean scrolling;
	private DPSection dpSection;
	private boolean usable = true;
	private String togglingKey;

	public DPSectionTab(Data<?> title) {
		this(title, true);
	}

	public DPSectionTab(Data<?> title, boolean scrolling) {
		this.title = title;
		this.scrolling = scrolling;
	}

	private com.calnolio.lisa.widgets.layout.FormLayout layout;

	public com.calnolio.lisa.widgets.layout.FormLayout getContentPanelLayout() {
		if (layout == null) {
			layout = com.calnolio.lisa.widgets.layout.FormLayout.createEmbeddedDefault(this);
		}
		return layout;
	}

	public com.calnolio.lisa.widgets.layout.FormLayout getFormLayout() {
		return getContentPanelLayout();
	}

	public void addColToFillIfSpaceAvailable(int column) {
		getContentPanelLayout().addColumnToFillIfSpaceAvailable(column);
	}

	public void addRowToFillIfSpaceAvailable(int row) {
		getContentPanelLayout().addRowToFillIfSpaceAvailable(row);
	}

	/** Lets the user fold the tab's content; the key names where the folded state is kept. */
	public void enableToggling(String key) {
		this.togglingKey = key;
	}

	public void setFormPanelType(com.calnolio.lisa.widgets.FormPanel.FormPanelType formPanelType) {
		if (formPanelType == com.calnolio.lisa.widgets.FormPanel.FormPanelType.EMPTY) {
			setBorder(null);
		}
	}

	public void setVerticalGapBefore(java.awt.Component component, com.calnolio.lisa.widgets.layout.FormGap gap) {
		getContentPanelLayout().setVerticalGapBefore(component, gap);
	}

	public static final com.calnolio.lisa.widgets.layout.FormAlignment BOTH_FILL = com.calnolio.lisa.widgets.layout.FormAlignment.BOTH_FILL;

	/** Whether the tab is offered; in a tabbed pane a tab not shown is taken out, and put back at its place when shown again. */
	private boolean show = true;
	javax.swing.JTabbedPane tabbedPane;
	int tabIndex;

	public void setShow(boolean show) {
		this.show = show;
		if (tabbedPane == null) {
			setVisible(show);
			return;
		}
		int i = tabbedPane.indexOfComponent(this);
		if (!show && i >= 0) {
			tabbedPane.removeTabAt(i);
		} else if (show && i < 0) {
			tabbedPane.insertTab(String.valueOf(title), null, this, null, Math.min(tabIndex, tabbedPane.getTabCount()));
		}
	}

	public boolean isShow() {
		return show;
	}

	public void add(int column, int row, java.awt.Component component) {
		getContentPanelLayout().add(column, row, component);
	}

	public void add(int column, int row, java.awt.Component component, com.calnolio.lisa.widgets.layout.FormAlignment alignment) {
		getContentPanelLayout().add(column, row, component, alignment);
	}

	public void add(int column, int row, int width, int height, java.awt.Component component) {
		getContentPanelLayout().add(column, row, width, height, component);
	}

	public void add(int column, int row, int width, int height, java.awt.Component component, com.calnolio.lisa.widgets.layout.FormAlignment alignment) {
		getContentPanelLayout().add(column, row, width, height, component, alignment);
	}

	public Data<?> getTitle() {
		return title;
	}

	/** The symbol shown on the tab. */
	protected ln.base_data.other.Symbol getSymbol() {
		return ln.base_data.other.Symbol.NIL;
	}

	/** Title or symbol changed: the tab is shown anew. */
	public void updateTab() {
		revalidate();
		repaint();
	}

	/** The UI language changed: the texts are drawn anew. */
	@Override
	public void localeChanged() {
		revalidate();
		repaint();
	}

	/** The UI scale changed: lay out again. */
	public void uiScaleContextChanged(com.calnolio.ui_scaling.dto.UIScaleContext context) {
		revalidate();
	}

	/** The usable state a child gets; by default the one handed on. */
	public boolean shouldSetUsable(Usable usable, boolean newUsable) {
		return newUsable;
	}

	protected void initUI() {
	}

	protected void initDPSection(DPSection section) {
		this.dpSection = section;
	}

	protected void activate() {
	}

	protected void deactivate() {
	}

	/** Hands the state on to the tab's children; its own shouldSetUsable answers the state each one gets. */
	@Override
	public void setUsable(boolean usable) {
		this.usable = usable;
		com.calnolio.lisa.widgets.FormPanel.handOnUsable(this, usable, this);
	}

	@Override
	public boolean isUsable() {
		return usable;
	}
}
