// Stand-in for the maker's library com.calnolio.lisa.applicationframe: one tab of a detail panel section.
package com.calnolio.lisa.applicationframe.section.detailpanel;

import javax.swing.JPanel;

import com.calnolio.lisa.widgets.Usable;

import ln.base_data.Data;
import ln.ui_x.XComponent;

public class DPSectionTab extends JPanel implements Usable, XComponent {

	private final Data<?> title;
	private final boolean scrolling;
	private DPSection dpSection;
	private boolean usable = true;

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

	public void setShow(boolean show) {
		setVisible(show);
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

	public boolean isScrolling() {
		return scrolling;
	}

	public DPSection getDPSection() {
		return dpSection;
	}

	/** The UI scale changed: lay out again. */
	public void uiScaleContextChanged(com.calnolio.ui_scaling.dto.UIScaleContext context) {
		revalidate();
	}

	/** Whether a child gets the usable state handed on; subclasses may keep some from it. */
	public boolean shouldSetUsable(Usable usable, boolean newUsable) {
		return true;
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

	@Override
	public void setUsable(boolean usable) {
		this.usable = usable;
	}

	@Override
	public boolean isUsable() {
		return usable;
	}
}
