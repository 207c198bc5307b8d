// Stand-in for the maker's library com.calnolio.lisa.applicationframe.section: a section of an explorer tree (left, at first as wide as it asks but at most half) and a detail panel (right), with a toolbar above; the detail panel shows the sections its controller names for the current node, viewed, edited, saved or dropped; a section that is no NonScrollingDPSection scrolls vertically, and sideways where the panel is narrower than the section can shrink to.
package com.calnolio.lisa.applicationframe.section;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.applicationframe.context.EDSContext;
import com.calnolio.lisa.applicationframe.navigation.NavigationController;
import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPCommitListener;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.lisa.applicationframe.section.detailpanel.PanelStateController;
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
	private final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, explorer, detailPanel) {
		@Override
		public void doLayout() {
			// at first the explorer takes its preferred width, a wide one (the task list's day columns) no more than half
			if (getDividerLocation() < 0 && getWidth() > 0 && explorer.isVisible() && detailPanel.isVisible() && explorer.getPreferredSize().width > getWidth() / 2) {
				setDividerLocation(getWidth() / 2);
			}
			super.doLayout();
		}
	};
	private final EDSContext explorerContext = new Context();
	private String key;
	private Symbol symbol;
	private HelpID helpID;
	private JComponent toolBar;
	private DetailPanelController detailPanelController;
	private boolean closeDetailPanelAvailable;
	private boolean selected;
	private final List<DPSection> dpSections = new java.util.ArrayList<>();
	private final List<DPCommitListener> dpCommitListeners = new java.util.ArrayList<>();
	private final DetailPanelContext<Object> detailPanelContext = new DPContext();
	private final javax.swing.JButton editButton = new javax.swing.JButton("Bearbeiten");
	private final javax.swing.JButton saveButton = new javax.swing.JButton("Speichern");
	private final javax.swing.JButton cancelButton = new javax.swing.JButton("Abbrechen");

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
		detailPanel.setDetailPanelContext(detailPanelContext);
		explorer.getPropertyChangeFacade().addPropertyChangeListener(Explorer.SELECTED_NODE, e -> showDetailPanel());
		editButton.addActionListener(e -> enterEditMode());
		saveButton.addActionListener(e -> commitChanges());
		cancelButton.addActionListener(e -> abortChanges());
		detailPanel.getPanelStateController().addStateListener(state -> {
			boolean editing = state == PanelStateController.STATE_EDIT;
			// a panel told to stop editing drops what was not saved
			if (!editing) {
				for (DPSection section : new java.util.ArrayList<>(dpSections)) {
					if (section.getDPSectionModel() != null && section.getDPSectionModel().propHasChanged().isTrue()) {
						section.getDPSectionModel().abortChanges();
					}
				}
			}
			for (DPSection section : dpSections) {
				section.setUsable(editing);
			}
			updateButtons();
		});
	}

	/** Shows the detail panel sections the controller names for the explorer's current node, each with its section model loaded. */
	private void showDetailPanel() {
		if (detailPanel.getPanelStateController().getState() == PanelStateController.STATE_EDIT) {
			detailPanel.getPanelStateController().setState(PanelStateController.STATE_VIEW);
		}
		for (DPSection section : dpSections) {
			section.deactivate();
			if (section.getDPSectionModel() instanceof com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDPSectionModel) {
				((com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDPSectionModel) section.getDPSectionModel()).deactivate();
			}
		}
		dpSections.clear();
		detailPanel.removeAll();
		Object node = explorer.getCurrentExplorerNode();
		if (detailPanelController != null && node != null) {
			try {
				// no list: the node has no detail sections
				java.util.List<Class<? extends DPSection>> sectionClasses = detailPanelController.getCurrentDPSectionClassList(node);
				for (Class<? extends DPSection> sectionClass : sectionClasses == null ? java.util.List.<Class<? extends DPSection>>of() : sectionClasses) {
					dpSections.add(createDPSection(sectionClass));
				}
			} catch (Exception | LinkageError e) {
				e.printStackTrace();
				dpSections.clear();
				detailPanel.add(new javax.swing.JLabel("Fehler beim Anzeigen: " + e), BorderLayout.NORTH);
			}
		}
		if (dpSections.size() == 1) {
			detailPanel.add(scrolling(dpSections.get(0)), BorderLayout.CENTER);
		} else if (dpSections.size() > 1) {
			javax.swing.JTabbedPane tabs = new javax.swing.JTabbedPane();
			for (DPSection section : dpSections) {
				tabs.addTab(String.valueOf(section.getTitle()), scrolling(section));
			}
			detailPanel.add(tabs, BorderLayout.CENTER);
		}
		if (!dpSections.isEmpty()) {
			javax.swing.JPanel buttons = new javax.swing.JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
			buttons.add(editButton);
			buttons.add(saveButton);
			buttons.add(cancelButton);
			detailPanel.add(buttons, BorderLayout.NORTH);
		}
		updateButtons();
		detailPanel.revalidate();
		detailPanel.repaint();
	}

	/** A section that is no NonScrollingDPSection scrolls vertically when taller than the panel, its width following the panel's down to the width it can shrink to, below which it scrolls sideways; a NonScrollingDPSection fills the panel. */
	private static java.awt.Component scrolling(DPSection section) {
		if (section instanceof com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection) {
			return section;
		}
		javax.swing.JScrollPane pane = new javax.swing.JScrollPane(new ScrollingView(section), javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		pane.setBorder(null);
		return pane;
	}

	/** The view of a scrolling section: as wide as the panel but at least as the section can shrink to (its preferred width), as high as the section needs but at least the panel's height. */
	private static final class ScrollingView extends javax.swing.JPanel implements javax.swing.Scrollable {

		ScrollingView(DPSection section) {
			super(new BorderLayout());
			add(section, BorderLayout.CENTER);
		}

		@Override
		public java.awt.Dimension getPreferredScrollableViewportSize() {
			return getPreferredSize();
		}

		@Override
		public int getScrollableUnitIncrement(java.awt.Rectangle visibleRect, int orientation, int direction) {
			return 16;
		}

		@Override
		public int getScrollableBlockIncrement(java.awt.Rectangle visibleRect, int orientation, int direction) {
			return orientation == javax.swing.SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
		}

		@Override
		public boolean getScrollableTracksViewportWidth() {
			// a form shrinks only its crunch columns, a detail section's rows (VerticalFormFlowLayout) are cut instead: it can shrink to its preferred width
			return getParent() != null && getParent().getWidth() >= getPreferredSize().width;
		}

		@Override
		public boolean getScrollableTracksViewportHeight() {
			return getParent() != null && getParent().getHeight() > getPreferredSize().height;
		}
	}

	private DPSection createDPSection(Class<? extends DPSection> sectionClass) throws ReflectiveOperationException, LoadDataException {
		DPSection section = sectionClass.getDeclaredConstructor().newInstance();
		Class<?> modelClass = section.getDPSectionModelClass();
		DPSectionModel model = modelClass == null ? null : (DPSectionModel) modelClass.getDeclaredConstructor().newInstance();
		if (model instanceof com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDPSectionModel) {
			com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDPSectionModel abstractModel = (com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDPSectionModel) model;
			abstractModel.setContext(detailPanelContext);
			if (!detailPanelController.hasWritePermission()) {
				abstractModel.setDPSectionMode(DPSectionModel.DPSectionMode.READ_ACCESS);
			}
		}
		if (model != null) {
			detailPanelController.configureDPSectionModel(model, true);
			model.loadData();
			if (model instanceof com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDPSectionModel) {
				((com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDPSectionModel) model).activate();
			}
		}
		section.setDPSectionModel(model, detailPanelContext);
		section.initDPSection();
		section.activate();
		section.setUsable(false);
		return section;
	}

	private boolean isEditable() {
		for (DPSection section : dpSections) {
			if (section.getDPSectionModel() != null && section.getDPSectionModel().getDPSectionMode() == DPSectionModel.DPSectionMode.WRITE_ACCESS) {
				return true;
			}
		}
		return false;
	}

	private void updateButtons() {
		boolean editing = detailPanel.getPanelStateController().getState() == PanelStateController.STATE_EDIT;
		editButton.setEnabled(!editing && isEditable());
		saveButton.setEnabled(editing);
		cancelButton.setEnabled(editing);
	}

	/** Locks the data of the section models and reads it again, so the user changes the stored values. */
	private void enterEditMode() {
		try {
			for (DPSection section : dpSections) {
				if (section.getDPSectionModel() != null && section.getDPSectionModel().getDPSectionMode() == DPSectionModel.DPSectionMode.WRITE_ACCESS) {
					section.getDPSectionModel().lockPanelData();
					section.getDPSectionModel().loadData();
				}
			}
			detailPanel.getPanelStateController().setState(PanelStateController.STATE_EDIT);
		} catch (ln.imdb.util.LockingException | LoadDataException e) {
			com.calnolio.lisa.widgets.LNOptionPane.showErrorMessage(this, ln.base_data.text.Text.valueOf(String.valueOf(e.getMessage())));
		}
	}

	/** Writes the changed section models; the panel goes back to viewing once all are written. */
	private void commitChanges() {
		for (DPSection section : new java.util.ArrayList<>(dpSections)) {
			DPSectionModel model = section.getDPSectionModel();
			if (model != null && model.propHasChanged().isTrue()) {
				if (!model.commitChanges()) {
					return;
				}
				for (DPCommitListener listener : new java.util.ArrayList<>(dpCommitListeners)) {
					listener.committed(model, true);
				}
			}
		}
		detailPanel.getPanelStateController().setState(PanelStateController.STATE_VIEW);
	}

	/** Drops the changes and shows the stored values again. */
	private void abortChanges() {
		for (DPSection section : new java.util.ArrayList<>(dpSections)) {
			DPSectionModel model = section.getDPSectionModel();
			if (model != null) {
				model.abortChanges();
				for (DPCommitListener listener : new java.util.ArrayList<>(dpCommitListeners)) {
					listener.aborted(model);
				}
			}
		}
		detailPanel.getPanelStateController().setState(PanelStateController.STATE_VIEW);
		showDetailPanel();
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
		if (!selected) {
			selected = true;
			explorer.sectionSelected();
			// the toolbar follows the shown section while it is selected
			if (toolBar instanceof ExplorerDetailSectionToolBar) {
				((ExplorerDetailSectionToolBar) toolBar).activate();
			}
		}
	}

	@Override
	public void deselected() {
		if (selected) {
			selected = false;
			if (toolBar instanceof ExplorerDetailSectionToolBar) {
				((ExplorerDetailSectionToolBar) toolBar).deactivate();
			}
			explorer.sectionDeselected();
		}
	}

	@Override
	public void destroy() {
		deselected();
	}

	/** The context of the detail panel: the explorer's current node and the sections shown for it. */
	private final class DPContext implements DetailPanelContext<Object> {

		@Override
		public Object getCurrentExplorerNode() {
			return explorer.getCurrentExplorerNode();
		}

		@Override
		public DetailPanel getDetailPanel() {
			return detailPanel;
		}

		@Override
		public List getCurrentDPSections() {
			return java.util.Collections.unmodifiableList(dpSections);
		}

		@Override
		public void setCurrentDPSection(DPSection section) {
			// a scrolling section is in its tab by its scroll pane
			java.awt.Component tab = section.getParent() instanceof ScrollingView ? javax.swing.SwingUtilities.getAncestorOfClass(javax.swing.JScrollPane.class, section) : section;
			if (tab != null && tab.getParent() instanceof javax.swing.JTabbedPane) {
				((javax.swing.JTabbedPane) tab.getParent()).setSelectedComponent(tab);
			}
		}

		@Override
		public void addDPCommitListener(DPCommitListener listener) {
			dpCommitListeners.add(listener);
		}

		@Override
		public void removeDPCommitListener(DPCommitListener listener) {
			dpCommitListeners.remove(listener);
		}

		/** Loads the sections of the current node anew. */
		@Override
		public void refreshDetailPanel() {
			javax.swing.SwingUtilities.invokeLater(DefaultExplorerDetailSection.this::showDetailPanel);
		}

		@Override
		public XWindow getXWindow() {
			return explorerContext.getXWindow();
		}

		@Override
		public UIContainer getUiContainer() {
			return explorerContext.getUiContainer();
		}

		@Override
		public AppFrameViewConfig getAppFrameViewConfig() {
			return explorerContext.getAppFrameViewConfig();
		}

		@Override
		public void navigateTo(NavigationPoint navigationPoint) {
			explorerContext.navigateTo(navigationPoint);
		}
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
