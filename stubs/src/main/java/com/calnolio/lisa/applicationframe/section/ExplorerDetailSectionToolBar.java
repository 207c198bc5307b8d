// Stand-in for the maker's library com.calnolio.lisa.applicationframe.section: the toolbar above an explorer-detail section: groups of links and the search field of its search provider.
package com.calnolio.lisa.applicationframe.section;

import java.awt.FlowLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JPanel;

import com.calnolio.lisa.applicationframe.toolbar.ToolBarGroup;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.search.SearchProvider;

public class ExplorerDetailSectionToolBar extends JPanel implements Usable {

	private final DefaultExplorerDetailSection section;
	private final SearchProvider searchProvider;
	private final Map<String, ToolBarGroup> groups = new LinkedHashMap<>();
	private boolean usable = true;

	public ExplorerDetailSectionToolBar(DefaultExplorerDetailSection section) {
		this(section, null);
	}

	public ExplorerDetailSectionToolBar(DefaultExplorerDetailSection section, SearchProvider searchProvider) {
		super(new FlowLayout(FlowLayout.LEFT, 8, 2));
		addComponentListener(new java.awt.event.ComponentAdapter() {
			@Override
			public void componentResized(java.awt.event.ComponentEvent e) {
				revalidate();
			}
		});
		this.section = section;
		this.searchProvider = searchProvider;
		if (searchProvider != null) {
			ToolBarGroup search = newGroup("search");
			javax.swing.JTextField field = new javax.swing.JTextField(16);
			field.setName("search");
			field.setToolTipText("Suchen (Enter: neue Suche)");
			field.addActionListener(e -> search(field.getText(), com.calnolio.lisa.util.SearchContext.SearchDirection.NEW));
			javax.swing.JButton next = new javax.swing.JButton("Weitersuchen");
			next.addActionListener(e -> search(field.getText(), com.calnolio.lisa.util.SearchContext.SearchDirection.NEXT));
			search.add(new javax.swing.JLabel("Suchen:"));
			search.add(field);
			search.add(next);
		}
	}

	/** Searches the section for the text; tells the user when nothing is found. */
	private void search(String text, com.calnolio.lisa.util.SearchContext.SearchDirection direction) {
		if (text.isBlank()) {
			return;
		}
		if (searchProvider.search(text, direction) == null) {
			com.calnolio.lisa.widgets.LNOptionPane.showInformationMessage(this, ln.base_data.i18n.UIText.DE("Suchen"),
					ln.base_data.i18n.UIText.textDE("Es wurde kein Element mit '%1' gefunden.").param("%1", text).build());
		}
	}

	/** As high as its groups need where they wrap to further rows at its width (a new width lays it out anew). */
	@Override
	public java.awt.Dimension getPreferredSize() {
		java.awt.Dimension size = super.getPreferredSize();
		int x = 0;
		int rowHeight = 0;
		int height = 0;
		for (java.awt.Component component : getWidth() <= 0 ? new java.awt.Component[0] : getComponents()) {
			java.awt.Dimension preferred = component.getPreferredSize();
			if (component.isVisible() && x > 0 && x + 8 + preferred.width > getWidth()) {
				height += rowHeight + 2;
				x = 0;
				rowHeight = 0;
			}
			x += component.isVisible() ? 8 + preferred.width : 0;
			rowHeight = component.isVisible() ? Math.max(rowHeight, preferred.height) : rowHeight;
		}
		return height == 0 ? size : new java.awt.Dimension(size.width, height + rowHeight + 4);
	}

	public DefaultExplorerDetailSection getSection() {
		return section;
	}

	public com.calnolio.lisa.ui.UIContext getUiContext() {
		return section.getUIContext();
	}

	/** The section was shown; subclasses start what they need while visible. */
	public void activate() {
	}

	/** The section was hidden. */
	public void deactivate() {
	}

	/** The group of the key; made and added if it is not there yet. */
	public ToolBarGroup newGroup(String key) {
		return groups.computeIfAbsent(key, k -> {
			ToolBarGroup g = new ToolBarGroup(k);
			add(g);
			return g;
		});
	}

	/** The group of the standard actions of the explorer. */
	public ToolBarGroup getToolBarGroup(com.calnolio.lisa.applicationframe.section.explorer.Explorer explorer) {
		return newGroup("explorer");
	}

	public void addGroup(ToolBarGroup group) {
		groups.put(group.getKey(), group);
		add(group);
	}

	@Override
	public void setUsable(boolean usable) {
		this.usable = usable;
		for (ToolBarGroup g : groups.values()) {
			for (java.awt.Component c : g.getComponents()) {
				if (c instanceof Usable) {
					((Usable) c).setUsable(usable);
				} else {
					c.setEnabled(usable);
				}
			}
		}
	}

	@Override
	public boolean isUsable() {
		return usable;
	}
}
