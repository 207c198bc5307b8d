// Stand-in for the maker's library com.calnolio.lisa.applicationframe: a section of the detail panel showing one section model on a form, its title components in a bar above it.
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

	/** The usable state a child gets; by default the one handed on. */
	public boolean shouldSetUsable(Usable usable, boolean newUsable) {
		return newUsable;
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
		for (DetailPanelTitleComponent c : titleComponents == null ? new DetailPanelTitleComponent[0] : titleComponents) {
			c.usabilityChanged(usable);
		}
	}

	/** The section's title components, made anew and placed in a bar above it each time it is shown (after its host initialised it). */
	private DetailPanelTitleComponent[] titleComponents;
	private final JPanel titleBar = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 0, 0));

	@Override
	public void addNotify() {
		super.addNotify();
		if (detailPanelContext != null) {
			titleComponents = getTitleComponents();
			titleBar.removeAll();
			for (DetailPanelTitleComponent c : titleComponents) {
				titleBar.add(c.getJComponent());
				c.activate();
				c.usabilityChanged(usable);
			}
			if (titleComponents.length > 0 && titleBar.getParent() == null && getLayout() instanceof FormLayout) {
				// a section that laid itself out as a form: the bar goes into a margin above it
				setBorder(javax.swing.BorderFactory.createEmptyBorder(titleBar.getPreferredSize().height, 0, 0, 0));
				((FormLayout) getLayout()).addTitleComponent(titleBar);
			} else if (titleComponents.length > 0 && titleBar.getParent() == null) {
				add(titleBar, BorderLayout.NORTH);
			}
		}
	}

	@Override
	public void removeNotify() {
		for (DetailPanelTitleComponent c : titleComponents == null ? new DetailPanelTitleComponent[0] : titleComponents) {
			c.deactivate();
		}
		super.removeNotify();
	}

	@Override
	public boolean isUsable() {
		return usable;
	}
}
