/*
 * Runs the SARAH admin client's application frames, and rebuilds each one whenever the login state
 * changes. New frames and login toggles both go through setupApplicationFrame. It sets the admin
 * view config (logged in only), then the status bar, then the menu bar, then the initial section.
 * When logged in, the initial section is taken from the first supported section class in the
 * server's section tree. It falls back to an empty section if none is supported, or to a
 * not-activated section if the server licence is not ACTIVATED. executeStart and executeStop add
 * and remove a single-instance listener that brings the frame to front.
 */
package com.calnolio.sarah.admin;

import com.calnolio.base.sugar.ShouldNeverHappenException;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.navigation.NavigationObserver;
import com.calnolio.lisa.applicationframe.section.DefaultSectionClass;
import com.calnolio.lisa.applicationframe.section.EmptySectionGenerator;
import com.calnolio.lisa.applicationframe.section.InsufficientSectionAccessException;
import com.calnolio.lisa.applicationframe.section.Section;
import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.lisa.applicationframe.section.SectionGenerator;
import com.calnolio.lisa.applicationframe.section.SectionGeneratorConfig;
import com.calnolio.lisa.license.License;
import com.calnolio.lisa.license.activation.LicensingState;
import com.calnolio.lisa.ui.ProjectDirectoryInfoMenuController;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.useraction.LisaUserActions;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.util.SoftwareVersion;
import com.calnolio.lisa.util.development.DevelopmentServiceUtil;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.mainmenu.PanelInfoProvider;
import com.calnolio.lisa.widgets.menu.LNMenu;
import com.calnolio.lisa.widgets.menu.LNMenuBar;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.admin.database.ServerConnectionPanelProvider;
import com.calnolio.sarah.admin.sections.IMDBSectionGenerator;
import com.calnolio.sarah.admin.sections.SarahAdminClientMainMenuSectionGenerator;
import com.calnolio.sarah.admin.sections.ServerConfigSectionGenerator;
import com.calnolio.sarah.admin.sections.ServerLogAnalyzerSectionGenerator;
import com.calnolio.sarah.admin.sections.ServerNotActivatedSectionGenerator;
import com.calnolio.sarah.admin.sections.ServerUserSectionGenerator;
import com.calnolio.sarah.admin.viewconfig.AdminAppFrameViewConfigImpl;
import com.calnolio.sarah.client.SarahClientUIController;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.misc.HelpMenuController;
import com.calnolio.sarah.client.misc.LoginSection;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.SectionClassServlet;
import com.calnolio.sarah.shared.workspace.WorkspaceElementTreeDataNode;
import com.calnolio.singleinstance.SingleInstance;
import com.calnolio.singleinstance.SingleInstanceListener;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Map;
import java.util.Set;

import jvm.ui_svg.resources.ImageX;

import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;
import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_util.Util;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * UIController of the SARAH-Admin application.
 * <p>
 * It creates a {@link SarahAdminClientUserViewConfig} as user view config.
 */
@SuppressWarnings("serial")
public class SarahAdminClientUIController extends SarahClientUIController {

  /**
   * Used only by createMainMenuSection. Its key "main_menu" is not in supportedSectionKeys, so
   * findSupportedSectionClass never selects it as an initial section.
   */
  private static final SectionClass mainMenuSectionClass = new DefaultSectionClass(
      "main_menu", // key
      UIName.DE("\u00dcbersicht"), // name
      null, // description
      Symbol.MAINMENU_16, // symbol
      SarahAdminClientMainMenuSectionGenerator.class.getName()); // sectionGeneratorClassName

  /**
   * These keys must match the branches in createSectionGenerator. A key added here without a
   * matching branch there ends in ShouldNeverHappenException once the server offers it.
   * SarahAdminClientUserViewConfig lists the same four keys as favorites.
   */
  private static final Set supportedSectionKeys = Set.of("imdb_node", "server_node", "user_node",
      "serverLogfile_node");

  // // Fields.
  private final SingleInstance singleInstance;
  /**
   * invokeLater moves bringToFront onto the Swing event thread, whatever thread the notification
   * comes from. The listener is kept in a field so executeStop can remove the same instance that
   * executeStart added.
   */
  private final SingleInstanceListener singleInstanceListener = invokedSingleInstance -> LNSwingUtilities
      .invokeLater(() -> SarahAdminClientUIController.this.bringToFront());

  // //////////////////////////// initialization stuff ////////////////////////////

  /**
   * Don't call this directly, because only the ApplicationComponentBuilder
   * needs access to the constructor.
   */
  private SarahAdminClientUIController(@NotNull SingleInstance singleInstance) {
    // Each controller instance gets its own fresh admin user view config.
    super(new SarahAdminClientUserViewConfig(), false);
    this.singleInstance = singleInstance;
  }

  /**
   * @param singleInstance
   *          used to bring the application frame to front when another
   *          instance is started
   */
  public static ApplicationComponentBuilder createApplicationComponentBuilder(
      @NotNull SingleInstance singleInstance) {
    // The supplier defers construction until the builder asks for it, and it is the only place the
    // private constructor is reached.
    return new DefaultApplicationComponentBuilder(APPLICATION_COMPONENT_ID,
        true,
        () -> new SarahAdminClientUIController(singleInstance));
  }

  public boolean loadOrStoreMainMenuSectionPropertiesOnStartup() {
    // MainMenuSection properties are not loaded or stored automatically on startup.
    return false;
  }

  /**
   * Returns the title for this controllers ApplicationFrames.
   */
  @NotNull
  public Data getApplicationFrameTitle() {
    return Text.valueOf("Administrator");
  }

  public void initializeNewApplicationFrameWhileLoggedIn(UIContainer uiContainer,
      Map<String, Object> log4jProperties) {
    // log4jProperties is ignored. Logged-in frames pass setUserInfoPanel=false, because that flag
    // only matters for the LoginSection built when logged off.
    setupApplicationFrame(uiContainer, true, false);
  }

  public void initializeNewApplicationFrameWhileLoggedOff(UIContainer uiContainer) {
    // A frame opened while logged off shows the login section with the user info panel flag set.
    setupApplicationFrame(uiContainer, false, true);
  }

  public Section createMainMenuSection(SectionGeneratorConfig sectionGeneratorConfig) {
    SectionGenerator mainMenuSectionGenerator = new SarahAdminClientMainMenuSectionGenerator();
    return mainMenuSectionGenerator.generate(sectionGeneratorConfig, mainMenuSectionClass);
  }

  public void toggleLoginState(boolean login) {

    /*
     * NB: If adjusting something here check if this must be done in the
     * initializeNewApplicationFrameWhileLoggedIn too!
     */

    UIContainer[] uiContainers = getUIContainers();
    // Every open frame is rebuilt with setUserInfoPanel=false. So a login section shown after a
    // logout is created without the flag that new logged-off frames get.
    for (UIContainer uiContainer : uiContainers) {
      setupApplicationFrame(uiContainer, login, false);
    }
  }

  @SneakyThrows
  public AbstractUserAction createOpenHyperlinkUserAction(UIContext uiContext, String url,
      boolean isLN,
      @Nullable NavigationObserver navigationObserver
  ) {
    // No user action is created if the flag is set.
    boolean active = !isLN;
    return active ? new LisaUserActions.OpenHyperlinkUserAction(uiContext, url) : null;
  }

  // //////////////////////////// starting and stopping ////////////////////////////

  @Override
  protected void executeStart() {
    // The listener is added after the base start and removed before the base stop. It is therefore
    // only active while the controller is fully started.
    super.executeStart();

    singleInstance.addSingleInstanceListener(singleInstanceListener);
  }

  @Override
  protected void executeStop() {
    singleInstance.removeSingleInstanceListener(singleInstanceListener);

    super.executeStop();
  }

  /**
   * A new label is built on every call, because each call replaces the menu bar's east component.
   */
  private static LNLabel createServerBlockedLabel() {
    LNLabel serverBlockedLabel = LNLabel.createText(UIText.DE("Der Server ist zurzeit gesperrt."));
    serverBlockedLabel.setFont(LookAndFeel.FONT_STANDARD_BOLD);
    serverBlockedLabel.setForeground(LookAndFeel.COLOR_FOREGROUND_RED);
    return serverBlockedLabel;
  }

  @SneakyThrows
  static void updateServerBlockedLabel(@NotNull UIContext uiContext) {
    // Asks the server on every call through the virtual socket. If login is blocked, the red label
    // goes on the east side of the menu bar; otherwise the east component is cleared with null. On
    // ServerAccessException an error dialog is shown and the label is left as it was.
    try {
      // update server-blocked label of menu bar
      boolean isLoginBlocked = SarahAccessBridge.getInstance().getVirtualSocket()
          .isLoginBlocked();
      if (isLoginBlocked) {
        uiContext.getUiContainer().getOrCreateLNMenuBar()
            .setEastComponent(createServerBlockedLabel());
      } else {
        uiContext.getUiContainer().getOrCreateLNMenuBar().setEastComponent(null);
      }
    } catch (ServerAccessException saex) {
      LNOptionPane.showErrorMessage(uiContext.getXWindow(), //
          UIText.DE("Fehler!"), LNException.getMessageDataFrom(saex));
    }
  }

  // //////////////////////////// application frame ////////////////////////////

  /*
   * Called on login state changes and for new application frames: sets up the
   * view config, the status bar, the menu bar and the initial section.
   */
  @SneakyThrows
  private void setupApplicationFrame(UIContainer uiContainer, boolean isLoggedIn,
      boolean setUserInfoPanel) {

    // Only logged-in frames get a fresh AdminAppFrameViewConfigImpl. On logout the previous view
    // config stays in place. setupSection later reads this config to show the navigator, so this
    // step must run first.
    if (isLoggedIn) {
      uiContainer.setAppFrameViewConfig(new AdminAppFrameViewConfigImpl());
      uiContainer.getAppFrameViewConfig().loadFromPersistent(null);
      // Set after loadFromPersistent, so the divider always starts at 250 whatever was stored.
      uiContainer.getAppFrameViewConfig().setNavigatorDividerLocation(250);
    }

    handleStatusBar(uiContainer, isLoggedIn);

    setupMenuBar(uiContainer, isLoggedIn);
    setupSection(uiContainer, isLoggedIn, setUserInfoPanel);
  }

  // ////////////////////////////////////////////////////////////////////////////
  // MAIN MENU
  // ////////////////////////////////////////////////////////////////////////////

  private void setupMenuBar(UIContainer uiContainer, boolean isLoggedIn) {
    // When logged off, the menu bar is left untouched.
    if (isLoggedIn) {
      LNMenuBar menuBar = uiContainer.getOrCreateLNMenuBar();
      // Existing menus are removed first so that repeated toggleLoginState calls do not add a
      // second Administration or help menu.
      menuBar.removeMenus();

      UIContext uiContext = uiContainer.getUIContext();
      LNMenu administrationMenu = new LNMenu(UIText.DE("&_Administration"),
          new SarahAdminClientAdministrationMenuController(uiContext));
      LNMenu helpMenu = new LNMenu(Text.valueOf("?"), new HelpMenuController(uiContainer, false,
          new ServerConnectionPanelProvider(getAccessBridge(), null)));
      menuBar.add(administrationMenu);
      menuBar.add(helpMenu);

      // Development-only extra menu, titled with the project directory name.
      if (DevelopmentServiceUtil.isProjectDirectoryNameInMainToolbarActivated()) {
        ProjectDirectoryInfoMenuController pdirInfoController = new ProjectDirectoryInfoMenuController();
        LNMenu projectDirectoryNameMenu = new LNMenu(
            Text.valueOf(pdirInfoController.getProjectDirectoryName()), pdirInfoController);
        menuBar.add(projectDirectoryNameMenu);
      }

      // initialize navigation panel
      uiContainer.initializeNavigationPanel(uiContainer, false);

      // update server-blocked label
      updateServerBlockedLabel(uiContext);
    }
  }

  // ////////////////////////////////////////////////////////////////////////////
  // SECTION
  // ////////////////////////////////////////////////////////////////////////////

  @SneakyThrows
  private void setupSection(UIContainer uiContainer, boolean isLoggedIn, boolean setUserInfoPanel) {
    Section initialSection;
    // There are three outcomes when logged in: an empty section if no supported class is found, a
    // not-activated section if the licence is not ACTIVATED, or the generator chosen by key. When
    // logged off, the LoginSection is used.
    if (isLoggedIn) {
      // show the first section supported by this app.
      SectionClass sectionClass = findSupportedSectionClass(uiContainer.getUIContext());

      if (sectionClass == null) { // empty section if no supported section class has been found
        SectionGenerator sectionGenerator = new EmptySectionGenerator();
        initialSection = sectionGenerator.generate(uiContainer.createSectionGeneratorConfig(), null);
      } else {
        // The section is only created if the server is activated.
        if (getAccessBridge().getVirtualSocket().readLicensingState() == LicensingState.ACTIVATED) {
          SectionGenerator sectionGenerator = createSectionGenerator(sectionClass); // react dependent on section class

          try {
            initialSection = sectionGenerator
                .generate(uiContainer.createSectionGeneratorConfig(), sectionClass);
          } catch (InsufficientSectionAccessException isaeex) {
            // Access problems are treated as impossible for a class the server itself returned.
            // They escape unchecked, wrapped in ShouldNeverHappenException.
            throw new ShouldNeverHappenException(isaeex);
          }
        } else {
          initialSection = new ServerNotActivatedSectionGenerator()
              .generate(uiContainer.createSectionGeneratorConfig(), sectionClass);
        }
      }
    } else {
      PanelInfoProvider panelInfoProvider = new PanelInfoProvider() {

        public ImageX getLogoImage() {
          return ImageX.LogoLN;
        }

        public License getLicense() {
          return null;
        }

        public LicensingState getLicensingState() {
          return null;
        }

        public boolean showCopyrightLabel() {
          return true;
        }

        @Nullable
        public SoftwareVersion getSoftwareVersion() {
          return null;
        }
      };

      initialSection = new LoginSection(uiContainer, panelInfoProvider, setUserInfoPanel);
    }

    // Every branch above assigns initialSection, so the section manager always receives a section
    // here.
    uiContainer.getSectionManager().setCurrentSection(initialSection);

    if (isLoggedIn) {
      // The navigator is shown only after login, using the view config set in
      // setupApplicationFrame.
      uiContainer.getAppFrameViewConfig().setNavigatorVisible(true);
    }
  }

  /**
   * Create the section generator depending on the sectionClass.
   * 
   * @param sectionClass
   *          current section class
   * @return section generator
   */
  @SneakyThrows
  private SectionGenerator createSectionGenerator(SectionClass sectionClass) {
    // Create imdb generator.
    if (Util.equals(sectionClass.getKey(), "imdb_node")) {
      return new IMDBSectionGenerator();
    }
    // Create server configuration generator.
    if (Util.equals(sectionClass.getKey(), "server_node")) {
      return new ServerConfigSectionGenerator();
    }
    // Create server logfile analyzer generator.
    if (Util.equals(sectionClass.getKey(), "serverLogfile_node")) {
      return new ServerLogAnalyzerSectionGenerator();
    }
    // Create server user admin generator.
    if (Util.equals(sectionClass.getKey(), "user_node")) {
      return new ServerUserSectionGenerator();
    }
    // findSupportedSectionClass passes on only keys from supportedSectionKeys, so this is reached
    // only if that set and the branches above drift apart.
    throw new ShouldNeverHappenException("unknown SectionClassKey");
  }

  /**
   * Finds the first section class with key, that is supported by this app
   * (see {@link #supportedSectionKeys}) by inspecting the servers section
   * tree. If currently no supported section class is returned from the
   * server <code>null</code> is returned.
   * 
   * @return first supported section class of this app or <code>null</code>.
   */
  @SneakyThrows
  private SectionClass findSupportedSectionClass(UIContext uiContext) {
    try {
      // Only the direct children of the root are scanned, in index order, and the first match
      // wins. For example, children [user_node, imdb_node] yield user_node. Children with no
      // section class or an unsupported key are skipped.
      TreeDataNode rootNode = ServletAccess.get(SectionClassServlet.class)
          .executeGetSectionClasses();
      for (int idx = 0; idx < rootNode.getChildCount(); idx++) {
        // The cast goes through Object. A child of any other type fails here with
        // ClassCastException.
        WorkspaceElementTreeDataNode node = (WorkspaceElementTreeDataNode) (Object) rootNode.getChild(idx);
        SectionClass sectionClass = node.getSectionClass();

        if (sectionClass != null && supportedSectionKeys.contains(sectionClass.getKey())) { // This is a supported section class.
          return sectionClass;
        }
      }
      return null;
    } catch (ServerAccessException saex) {
      // After the error dialog, the IllegalStateException aborts setupSection, so no new section
      // is set for that frame.
      ServerAccessUIUtil.showErrorMessage(uiContext, saex);
      throw new IllegalStateException("snh!");
    }
  }

  private static SarahAccessBridge getAccessBridge() {
    // Runs SarahAccessBridge.getInstance inside doPrivileged, so the lookup uses this class's own
    // permissions.
    return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
  }

}
