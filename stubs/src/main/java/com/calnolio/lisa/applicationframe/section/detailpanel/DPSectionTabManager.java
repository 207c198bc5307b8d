// Stand-in for the maker's library com.calnolio.lisa.applicationframe: shows the tabs of a section (one alone, several in a tabbed pane) and passes the section's life cycle on to them.
package com.calnolio.lisa.applicationframe.section.detailpanel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public class DPSectionTabManager {

	private final List<DPSectionTab> tabs = new ArrayList<>();
	private JComponent uiComponent;

	public DPSectionTabManager(DPSectionTab first, DPSectionTab... more) {
		tabs.add(first);
		tabs.addAll(Arrays.asList(more));
	}

	public List<DPSectionTab> getTabs() {
		return tabs;
	}

	public void initUI() {
		for (DPSectionTab tab : tabs) {
			tab.initUI();
		}
	}

	public void initDPSection(DPSection section) {
		for (DPSectionTab tab : tabs) {
			tab.initDPSection(section);
		}
	}

	public JComponent getUIComponent() {
		if (uiComponent == null) {
			if (tabs.size() == 1) {
				uiComponent = tabs.get(0);
			} else {
				JTabbedPane pane = new JTabbedPane();
				for (DPSectionTab tab : tabs) {
					tab.tabIndex = pane.getTabCount();
					tab.tabbedPane = pane;
					pane.addTab(String.valueOf(tab.getTitle()), tab);
				}
				tabs.forEach(tab -> tab.setShow(tab.isShow()));
				uiComponent = pane;
			}
		}
		return uiComponent;
	}

	public void activate() {
		for (DPSectionTab tab : tabs) {
			tab.activate();
		}
	}

	public void deactivate() {
		for (DPSectionTab tab : tabs) {
			tab.deactivate();
		}
	}

	public void setUsable(boolean usable) {
		for (DPSectionTab tab : tabs) {
			tab.setUsable(usable);
		}
	}
}
