// Stand-in for the maker's library com.calnolio.lisa.widgets.tabbedpane: a Swing tabbed pane that shows the tabs of its model.
package com.calnolio.lisa.widgets.tabbedpane;

import javax.swing.JTabbedPane;

import ln.ui_x.XComponent;

public class LNTabbedPane extends JTabbedPane implements XComponent {

	private final DefaultLNTabbedPaneModel model;
	private boolean updating;

	public LNTabbedPane(DefaultLNTabbedPaneModel model) {
		this(model, TOP);
	}

	public LNTabbedPane(DefaultLNTabbedPaneModel model, int tabPlacement) {
		super(tabPlacement);
		this.model = model;
		model.addChangeListener(e -> refresh());
		addChangeListener(e -> {
			if (!updating) {
				model.setCurrentTabIndex(getSelectedIndex());
			}
		});
		refresh();
	}

	public static LNTabbedPane createEmbedded(DefaultLNTabbedPaneModel model, int tabPlacement) {
		return new LNTabbedPane(model, tabPlacement);
	}

	private void refresh() {
		updating = true;
		try {
			removeAll();
			for (DefaultLNTabbedPaneModel.Tab t : model.getTabs()) {
				addTab(t.title == null ? "" : String.valueOf(t.title), null, t.component,
						t.toolTip == null || t.toolTip.isNIL() ? null : String.valueOf(t.toolTip));
			}
			if (model.getCurrentTabIndex() >= 0 && model.getCurrentTabIndex() < getTabCount()) {
				setSelectedIndex(model.getCurrentTabIndex());
			}
		} finally {
			updating = false;
		}
	}
}
