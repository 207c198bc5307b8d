// Stand-in for the maker's library com.calnolio.lisa.applicationframe: the panel that holds an application's sections inside its window.
package com.calnolio.lisa.applicationframe;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;
import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;
import com.calnolio.lisa.applicationframe.section.Section;
import com.calnolio.lisa.applicationframe.section.SectionGeneratorConfig;
import com.calnolio.lisa.applicationframe.statusbar.StatusBar;
import com.calnolio.lisa.ui.DefaultUIContext;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.mainmenu.WorkspaceNavigationPanel;
import com.calnolio.lisa.widgets.menu.LNMenuBar;

import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.ui_x.XComponent;
import ln.ui_x.XWindow;

public class UIContainer extends JPanel implements XComponent {

	private final XWindow xWindow;
	private final ApplicationFrameProperties applicationFrameProperties;
	private AppFrameViewConfig appFrameViewConfig;
	private DefaultUIComponent content;
	private UIContext uiContext;
	private final StatusBar statusBar = new StatusBar();
	private LNMenuBar menuBar;
	private WorkspaceNavigationPanel workspaceNavigationPanel;
	private final javax.swing.JToolBar favoritesBar = new javax.swing.JToolBar();
	private Name loginName;
	private Text loginInfo;

	public UIContainer(XWindow xWindow, ApplicationFrameProperties applicationFrameProperties) {
		super(new BorderLayout());
		this.xWindow = xWindow;
		this.applicationFrameProperties = applicationFrameProperties;
		add(statusBar, BorderLayout.SOUTH);
	}

	/** The frame this container fills (null if it sits in a dialog). */
	@Override
	public ln.ui_x.frame.XFrame getXWindow() {
		return xWindow instanceof ln.ui_x.frame.XFrame ? (ln.ui_x.frame.XFrame) xWindow : null;
	}

	@Override
	public XWindow getXWindowOrNull() {
		return xWindow;
	}

	public UIContext getUIContext() {
		if (uiContext == null) {
			uiContext = content != null ? content.getUIContext() : new DefaultUIContext(xWindow, this);
		}
		return uiContext;
	}

	public void setContent(DefaultUIComponent content, AppFrameViewConfig appFrameViewConfig) {
		this.content = content;
		this.appFrameViewConfig = appFrameViewConfig;
		this.uiContext = content.getUIContext();
	}

	public boolean hasContent() {
		return content != null;
	}

	public SectionManager getSectionManager() {
		return content == null ? null : content.getSectionManager();
	}

	public SectionGeneratorConfig createSectionGeneratorConfig() {
		return new SectionGeneratorConfig(xWindow, this, appFrameViewConfig);
	}

	public AppFrameViewConfig getAppFrameViewConfig() {
		return appFrameViewConfig;
	}

	public void setAppFrameViewConfig(AppFrameViewConfig appFrameViewConfig) {
		this.appFrameViewConfig = appFrameViewConfig;
	}

	public ApplicationFrameProperties getApplicationFrameProperties() {
		return applicationFrameProperties;
	}

	public StatusBar getStatusBar() {
		return statusBar;
	}

	public LNMenuBar getOrCreateLNMenuBar() {
		if (menuBar == null) {
			menuBar = new LNMenuBar(getXWindow(), null);
		}
		return menuBar;
	}

	/** Opens the section of the navigation point's section key and hands the point on to its navigation controller. */
	public void navigateTo(NavigationPoint navigationPoint) {
		if (content == null || navigationPoint == null) {
			return;
		}
		if (content.getNavigationManager() != null) {
			content.getNavigationManager().visited(navigationPoint);
		}
		if (navigationPoint instanceof com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint) {
			com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint point = (com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint) navigationPoint;
			String sectionKey = point.getSectionKey();
			SectionManager sm = getSectionManager();
			try {
				if (sm != null && sectionKey != null && sm.loadSection(sectionKey, true)) {
					Section<?, ?> section = sm.getCurrentSection();
					if (section != null && section.getNavigationController() != null) {
						section.getNavigationController().navigateTo(point, new com.calnolio.lisa.applicationframe.navigation.NavigationObserver() {
							@Override
							public void navigationSucceeded() {
							}

							@Override
							public void navigationExceptionOccurred(com.calnolio.lisa.applicationframe.navigation.NavigationException e) {
								com.calnolio.lisa.widgets.LNOptionPane.showErrorMessage(UIContainer.this, ln.base_data.text.Text.valueOf(e.getMessage()));
							}
						});
					}
				}
			} catch (com.calnolio.lisa.applicationframe.section.InsufficientSectionAccessException e) {
				// the user may not open that section
			}
		} else if (navigationPoint instanceof com.calnolio.lisa.applicationframe.navigation.AbstractExternalNavigationPoint) {
			try {
				java.awt.Desktop.getDesktop().browse(java.net.URI.create(((com.calnolio.lisa.applicationframe.navigation.AbstractExternalNavigationPoint) navigationPoint).toExternalForm()));
			} catch (java.io.IOException | UnsupportedOperationException | IllegalArgumentException e) {
				// no browser to open the link in
			}
		}
	}

	/** Shows the favourites of the user's view settings as a bar above the sections: a button a favourite, which opens its section. */
	public void initializeNavigationPanel(UIContainer container, boolean visible) {
		favoritesBar.removeAll();
		favoritesBar.setFloatable(false);
		com.calnolio.lisa.application.viewconfig.UserViewConfig userViewConfig = com.calnolio.lisa.ui.UIController.isInstalled()
				? com.calnolio.lisa.ui.UIController.getInstance().getUserViewConfig() : null;
		if (userViewConfig != null) {
			for (com.calnolio.lisa.applicationframe.favorites.Favorite favorite : userViewConfig.getFavoriteConfig().getFavorites()) {
				javax.swing.JButton button = new javax.swing.JButton(favorite.getKey());
				button.setName(favorite.getKey());
				button.addActionListener(e -> openFavorite(favorite.getKey()));
				favoritesBar.add(button);
			}
		}
		if (favoritesBar.getComponentCount() > 0 || visible) {
			add(favoritesBar, BorderLayout.NORTH);
		} else {
			remove(favoritesBar);
		}
		refreshFavorites();
		revalidate();
	}

	/**
	 * The favourite buttons take the names of their section classes; one whose section is not offered to the user (who
	 * then has no name for it) is not shown, one whose section is not accessible cannot be pressed.
	 */
	private void refreshFavorites() {
		SectionManager sm = getSectionManager();
		for (java.awt.Component component : favoritesBar.getComponents()) {
			javax.swing.JButton button = (javax.swing.JButton) component;
			com.calnolio.lisa.applicationframe.section.SectionClass sectionClass = sm == null ? null : sm.getSectionClass(button.getName());
			if (sectionClass != null && sectionClass.getName() != null) {
				button.setText(String.valueOf(sectionClass.getName()));
			}
			button.setVisible(sectionClass != null);
			button.setEnabled(sectionClass != null && sectionClass.isAccessable());
		}
	}

	private void openFavorite(String sectionKey) {
		try {
			SectionManager sm = getSectionManager();
			if (sm == null || !sm.loadSection(sectionKey, true)) {
				com.calnolio.lisa.widgets.LNOptionPane.showErrorMessage(this, Text.valueOf("Der Bereich " + sectionKey + " ist nicht verf\u00fcgbar."));
			}
		} catch (com.calnolio.lisa.applicationframe.section.InsufficientSectionAccessException e) {
			com.calnolio.lisa.widgets.LNOptionPane.showErrorMessage(this, Text.valueOf("Keine Berechtigung f\u00fcr den Bereich " + sectionKey + "."));
		}
	}

	public void setLoginInformation(Name name, Text info, boolean loggedIn) {
		this.loginName = loggedIn ? name : null;
		this.loginInfo = loggedIn ? info : null;
	}

	public void workspaceNavigatorLogIn(WorkspaceNavigationPanel panel) {
		this.workspaceNavigationPanel = panel;
		add(panel, BorderLayout.WEST);
		refreshFavorites();
		panel.getMainMenuContext().addMenuRootListener(this::refreshFavorites);
		revalidate();
		loginStateChanged(true);
	}

	public void workspaceNavigatorLogOff() {
		if (workspaceNavigationPanel != null) {
			remove(workspaceNavigationPanel);
			workspaceNavigationPanel = null;
			revalidate();
		}
		remove(favoritesBar);
		// the sections of the session end with it; the login section stays
		SectionManager sm = getSectionManager();
		if (sm != null) {
			for (Section<?, ?> section : sm.getLoadedSections()) {
				if (section != sm.getCurrentSection()) {
					sm.removeLoadedSection(section);
				}
			}
		}
		loginStateChanged(false);
	}

	/** Called when the container switches between login and application; a frame container resizes its frame. */
	protected void loginStateChanged(boolean loggedIn) {
	}

	public void storePropertiesInViewConfiguration() {
		SectionManager sm = getSectionManager();
		if (sm != null) {
			for (Section<?, ?> s : sm.getLoadedSections()) {
				s.storePropertiesInViewConfiguration();
			}
		}
	}

	public void refreshTitle() {
	}

	public Dimension getPreferredSizeOfComponent() {
		return super.getPreferredSize();
	}
}
