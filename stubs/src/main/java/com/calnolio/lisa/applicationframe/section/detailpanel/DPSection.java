// Stand-in for the maker's library com.calnolio.lisa.applicationframe: a section of the detail panel showing one section model on a form.
package com.calnolio.lisa.applicationframe.section.detailpanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.ui_x.XComponent;

public class DPSection extends JPanel implements Usable, XComponent {

	private final InnerFormPanel contentPanel = new InnerFormPanel();
	private final FormLayout contentPanelLayout = FormLayout.createEmbeddedDefault(contentPanel);
	protected DPSectionModel model;
	protected DetailPanelContext context;
	private DPSectionModel dpSectionModel;
	private DetailPanelContext detailPanelContext;
	private boolean usable = true;

	public DPSection() {
		super(new BorderLayout());
		add(contentPanel, BorderLayout.CENTER);
	}

	/** Gives the section its model and context; the detail panel calls it before initDPSection. */
	public void setDPSectionModel(DPSectionModel model, DetailPanelContext context) {
		this.dpSectionModel = model;
		this.detailPanelContext = context;
		this.model = model;
		this.context = context;
	}

	public DPSectionModel getDPSectionModel() {
		return dpSectionModel;
	}

	public Class<?> getDPSectionModelClass() {
		return dpSectionModel == null ? null : dpSectionModel.getClass();
	}

	public DetailPanelContext getDetailPanelContext() {
		return detailPanelContext;
	}

	public UIContext getUIContext() {
		return detailPanelContext;
	}

	public XComponent getXComponent() {
		return this;
	}

	public FormLayout getContentPanelLayout() {
		return contentPanelLayout;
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

	public void setVerticalGapBefore(java.awt.Component component, com.calnolio.lisa.widgets.layout.FormGap gap) {
		getContentPanelLayout().setVerticalGapBefore(component, gap);
	}

	public Data<?> getTitle() {
		return Text.NIL;
	}

	/** The tooltip of the section's tab; none by default. */
	public Data<?> getTooltip() {
		return Text.NIL;
	}

	/** Puts a component below the section's main panel. */
	protected void addToMainPanelBottom(javax.swing.JComponent comp) {
		add(comp, BorderLayout.SOUTH);
	}

	public DetailPanelTitleComponent[] getTitleComponents() {
		return new DetailPanelTitleComponent[0];
	}

	public HelpID getHelpID() {
		return null;
	}

	public boolean isHyperlinkNavigationAvailable() {
		return false;
	}

	/** Whether the section is refreshed only when its own section model changes (not on every node change). */
	public boolean refreshPerDPSectionModelOnly() {
		return false;
	}

	/** The UI scale changed: lay out again. */
	public void uiScaleContextChanged(com.calnolio.ui_scaling.dto.UIScaleContext context) {
		revalidate();
	}

	/** Whether a child gets the usable state handed on; subclasses may keep some from it. */
	public boolean shouldSetUsable(Usable usable, boolean newUsable) {
		return true;
	}

	public void initDPSection() {
	}

	public void activate() {
	}

	public void deactivate() {
	}

	/** Makes the section's components usable or not; the subclass decides which. */
	public void setUsableComponents(boolean usable) {
		contentPanel.setUsable(usable);
	}

	@Override
	public void setUsable(boolean usable) {
		this.usable = usable;
		setUsableComponents(usable);
	}

	@Override
	public boolean isUsable() {
		return usable;
	}
}
