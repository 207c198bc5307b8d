// Stand-in for the maker's library com.calnolio.lisa.applicationframe.section: a section of an explorer tree (left) and a detail panel (right), with a toolbar above.
package com.calnolio.lisa.applicationframe.section;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.context.EDSContext;
import com.calnolio.lisa.applicationframe.navigation.NavigationController;
import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPCommitListener;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanelController;
import com.calnolio.lisa.applicationframe.section.explorer.Explorer;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.locale.DefaultExplorerDetailSectionNameSupport;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;

import ln.base_data.other.Symbol;
import ln.ui_x.XWindow;

public class DefaultExplorerDetailSection extends LNPanel implements Section<Object, Object> {

	private final SectionGeneratorConfig config;
	private final DefaultExplorerDetailSectionNameSupport nameSupport;
	private final Explorer explorer = new Explorer();
	private final DetailPanel detailPanel = new DetailPanel();
	private final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, explorer, detailPanel);
	private final EDSContext explorerContext = new Context();
	private String key;
	private Symbol symbol;
	private HelpID helpID;
	private JComponent toolBar;
	private DetailPanelController detailPanelController;
	private boolean closeDetailPanelAvailable;
	private boolean selected;

	public DefaultExplorerDetailSection(SectionGeneratorConfig config, DefaultExplorerDetailSectionNameSupport nameSupport) {
		this(config, nameSupport, 0);
	}

	public DefaultExplorerDetailSection(SectionGeneratorConfig config, DefaultExplorerDetailSectionNameSupport nameSupport, int detailPanelCount) {
		super(new BorderLayout());
		this.config = config;
		this.nameSupport = nameSupport;
		if (nameSupport != null) {
			nameSupport.setSection(this);
		}
		add(splitPane, BorderLayout.CENTER);
		detailPanel.setDetailPanelContext(null);
	}

	public DefaultExplorerDetailSection(SectionGeneratorConfig config, boolean withExplorer, boolean withDetailPanel, DefaultExplorerDetailSectionNameSupport nameSupport) {
		this(config, nameSupport, 0);
		explorer.setVisible(withExplorer);
		detailPanel.setVisible(withDetailPanel);
	}

	private final java.beans.PropertyChangeSupport support = new java.beans.PropertyChangeSupport(this);
	private final com.calnolio.lisa.beans.PropertyChangeFacade facade = new com.calnolio.lisa.beans.PropertyChangeFacade(support);

	public com.calnolio.lisa.beans.PropertyChangeFacade getPropertyChangeFacade() {
		return facade;
	}

	/** The name support tells of a new name. */
	public void nameChanged() {
		support.firePropertyChange("name", null, nameSupport.getName());
	}

	public void setExplorerViewModel(com.calnolio.lisa.widgets.treetable.LNTreeTableModel viewModel) {
		explorer.setViewModel(viewModel);
	}

	public Explorer getExplorer() {
		return explorer;
	}

	public DetailPanel getDetailPanel() {
		return detailPanel;
	}

	public EDSContext getExplorerContext() {
		return explorerContext;
	}

	public DefaultExplorerDetailSectionNameSupport getNameSupport() {
		return nameSupport;
	}

	@Override
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public Symbol getSymbol() {
		return symbol;
	}

	public void setSymbol(Symbol symbol) {
		this.symbol = symbol;
	}

	@Override
	public HelpID getHelpID() {
		return helpID;
	}

	public void setHelpID(HelpID helpID) {
		this.helpID = helpID;
	}

	@Override
	public UIContext getUIContext() {
		return explorerContext;
	}

	@Override
	public NavigationController getNavigationController() {
		return explorer.getNavigationController();
	}

	public void setToolBar(JComponent toolBar) {
		if (this.toolBar != null) {
			remove(this.toolBar);
		}
		this.toolBar = toolBar;
		if (toolBar != null) {
			add(toolBar, BorderLayout.NORTH);
		}
		revalidate();
	}

	public void setDetailPanelController(DetailPanelController controller) {
		this.detailPanelController = controller;
	}

	public DetailPanelController getDetailPanelController() {
		return detailPanelController;
	}

	public void setDetailPanelVisible(boolean visible) {
		detailPanel.setVisible(visible);
		splitPane.resetToPreferredSizes();
	}

	public void setCloseDetailPanelAvailable(boolean available) {
		this.closeDetailPanelAvailable = available;
	}

	public void setDividerLocation(int location) {
		splitPane.setDividerLocation(location);
	}

	public boolean isSelected() {
		return selected;
	}

	@Override
	public void selected() {
		selected = true;
	}

	@Override
	public void deselected() {
		selected = false;
	}

	/** The context this section gives its explorer and detail panel. */
	private final class Context implements EDSContext {

		@Override
		public DefaultExplorerDetailSection getDefaultExplorerDetailSection() {
			return DefaultExplorerDetailSection.this;
		}

		@Override
		public LNTreeTableSelection getSelection() {
			return null;
		}

		@Override
		public Object getCurrentExplorerNode() {
			return explorer.getCurrentExplorerNode();
		}

		@Override
		public XWindow getXWindow() {
			return config == null ? null : config.getXWindow();
		}

		@Override
		public UIContainer getUiContainer() {
			return config == null ? null : config.getUiContainer();
		}

		@Override
		public AppFrameViewConfig getAppFrameViewConfig() {
			return config == null ? null : config.getAppFrameViewConfig();
		}

		@Override
		public void navigateTo(NavigationPoint navigationPoint) {
			UIContainer c = getUiContainer();
			if (c != null) {
				c.navigateTo(navigationPoint);
			}
		}
	}
}
