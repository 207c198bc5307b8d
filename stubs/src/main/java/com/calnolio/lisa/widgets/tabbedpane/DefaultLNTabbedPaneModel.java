// Stand-in for the maker's library com.calnolio.lisa.widgets.tabbedpane: the tabs (component, title, symbol, tooltip) of a tabbed pane and its current tab.
package com.calnolio.lisa.widgets.tabbedpane;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeListener;
import javax.swing.event.ChangeEvent;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

public class DefaultLNTabbedPaneModel {

	/** One tab. */
	static final class Tab {
		final Component component;
		Data<?> title;
		Symbol symbol;
		Data<?> toolTip;

		Tab(Component component, Data<?> title, Symbol symbol, Data<?> toolTip) {
			this.component = component;
			this.title = title;
			this.symbol = symbol;
			this.toolTip = toolTip;
		}
	}

	private final List<Tab> tabs = new ArrayList<>();
	private final List<ChangeListener> listeners = new ArrayList<>();
	private int currentTabIndex = -1;

	void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	List<Tab> getTabs() {
		return tabs;
	}

	private void changed() {
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener l : new ArrayList<>(listeners)) {
			l.stateChanged(e);
		}
	}

	public void addTab(Component component, Data<?> title) {
		insertTab(tabs.size(), component, title, null, Text.NIL);
	}

	public void insertTab(int index, Component component, Data<?> title, Symbol symbol, Data<?> toolTip) {
		tabs.add(index, new Tab(component, title, symbol, toolTip));
		if (currentTabIndex < 0) {
			currentTabIndex = 0;
		}
		changed();
	}

	public void removeTab(int index) {
		tabs.remove(index);
		if (currentTabIndex >= tabs.size()) {
			currentTabIndex = tabs.size() - 1;
		}
		changed();
	}

	public void removeTab(Component component) {
		int i = indexOf(component);
		if (i >= 0) {
			removeTab(i);
		}
	}

	public int indexOf(Component component) {
		for (int i = 0; i < tabs.size(); i++) {
			if (tabs.get(i).component == component) {
				return i;
			}
		}
		return -1;
	}

	public Component getTabAt(int index) {
		return tabs.get(index).component;
	}

	public int getTabCount() {
		return tabs.size();
	}

	public int getCurrentTabIndex() {
		return currentTabIndex;
	}

	public void setCurrentTab(Component component) {
		int i = indexOf(component);
		if (i >= 0) {
			currentTabIndex = i;
			changed();
		}
	}

	void setCurrentTabIndex(int index) {
		currentTabIndex = index;
	}

	public void setPropertiesAt(int index, Data<?> title, Symbol symbol, Data<?> toolTip) {
		Tab t = tabs.get(index);
		t.title = title;
		t.symbol = symbol;
		t.toolTip = toolTip;
		changed();
	}
}
