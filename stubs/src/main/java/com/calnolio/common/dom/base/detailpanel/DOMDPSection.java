// Stand-in for the maker's library com.calnolio.common: the detail panel section of a DOM element: a general panel of rows and a row of tabs.
package com.calnolio.common.dom.base.detailpanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;

public class DOMDPSection extends DPSection {

	private static final long serialVersionUID = 1L;

	private final DOMUIContext uiContext;
	private final DOMDPSectionModel model;
	private final HelpID helpID;
	private final DOMGUIController.Mode mode;
	private final DOMGUIController.Options[] options;
	private final FormPanel generalPanel = new FormPanel(false);
	private final JTabbedPane tabs = new JTabbedPane();
	private final List<DOMDPSectionTab> tabList = new ArrayList<>();
	private int nextRow;

	public DOMDPSection(DOMUIContext uiContext, DOMDPSectionModel model, HelpID helpID, DOMGUIController.Mode mode,
			DOMGUIController.Options... options) {
		this.uiContext = uiContext;
		this.model = model;
		this.helpID = helpID;
		this.mode = mode;
		this.options = options;
		setLayout(new BorderLayout());
		add(generalPanel, BorderLayout.NORTH);
		add(tabs, BorderLayout.CENTER);
	}

	@Override
	public DOMDPSectionModel getDPSectionModel() {
		return model;
	}

	protected DOMUIContext getUiContext() {
		return uiContext;
	}

	@Override
	public HelpID getHelpID() {
		return helpID;
	}

	public DOMGUIController.Mode getMode() {
		return mode;
	}

	protected FormPanel getGeneralPanel() {
		return generalPanel;
	}

	protected void addGeneralPanelRow(Component label, FormAlignment labelAlignment, Component field,
			FormAlignment fieldAlignment) {
		generalPanel.add(0, nextRow, label, labelAlignment);
		generalPanel.add(1, nextRow++, field, fieldAlignment);
	}

	protected void addGeneralPanelRow(Component component, FormAlignment alignment) {
		generalPanel.add(0, nextRow++, 2, 1, component, alignment);
	}

	/** Puts the component into the first row, to the right of the type label. */
	protected void addComponentNextToTypeLabel(Component component, FormAlignment alignment) {
		generalPanel.add(2, 0, component, alignment);
	}

	protected void addTab(DOMDPSectionTab tab) {
		insertTab(tabList.size(), tab);
	}

	protected void insertTab(int index, DOMDPSectionTab tab) {
		tabList.add(index, tab);
		tabs.insertTab(String.valueOf(tab.getTabName()), null, tab,
				tab.getTooltip() == null ? null : String.valueOf(tab.getTooltip()), index);
	}

	public List<DOMDPSectionTab> getTabs() {
		return tabList;
	}

	/** The usable state a child gets; by default the one handed on. */
	public boolean shouldSetUsable(Usable usable, boolean newUsable) {
		return newUsable;
	}

	public void kill() {
		for (DOMDPSectionTab tab : tabList) {
			tab.kill();
		}
	}
}
