/*
 * Sets up the client's application frames by login state. Logged off, each frame gets the login
 * section and an empty menu bar. Logged in, each frame gets the frame view config, the Extras and
 * help menus and no current section. Afterwards the welcome section is loaded later on the event
 * queue. The main menu section is built through MainMenuGenerator, which, like the welcome section
 * generator, uses the model client's main menu context.
 */
package com.calnolio.summa.client;

import com.calnolio.lisa.application.viewconfig.DefaultUserViewConfig;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.section.DefaultSectionClass;
import com.calnolio.lisa.applicationframe.section.Section;
import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.lisa.applicationframe.section.SectionGeneratorConfig;
import com.calnolio.lisa.widgets.mainmenu.MainMenuContext;
import com.calnolio.lisa.widgets.mainmenu.MainMenuSectionGenerator;
import com.calnolio.lisa.widgets.mainmenu.PanelInfoProvider;
import com.calnolio.lisa.widgets.menu.LNMenu;
import com.calnolio.lisa.widgets.menu.LNMenuBar;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.client.SarahClientUIController;
import com.calnolio.sarah.client.misc.HelpMenuController;
import com.calnolio.sarah.client.misc.LoginSection;
import com.calnolio.sarah.client.start.ModelClientExtrasMenuController;
import com.calnolio.sarah.client.start.ModelClientMainMenuContext;
import com.calnolio.sarah.client.viewconfig.SarahAppFrameViewConfigImpl;
import com.calnolio.sarah.client.welcomeSection.WelcomeSectionGenerator;
import com.calnolio.sarah.shared.SarahKeys;

import java.util.Map;

import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_log.Logger;

/**
 * UIController of the client (LNFC): logged off its frames show the login section, logged in the
 * workspaces of the database in the main menu.
 */
public class SummaClientUIController extends SarahClientUIController {

    /**
     * Names MainMenuGenerator by its class name as the generator of the main menu section class.
     */
    private static final SectionClass MAIN_MENU_SECTION_CLASS = new DefaultSectionClass("main_menu", UIName.DE("\u00dcbersicht"), null,
            Symbol.MAINMENU_16, MainMenuGenerator.class.getName());

    /**
     * Private, so instances come only from the builder, which passes this constructor as its
     * factory.
     */
    private SummaClientUIController() {
        super(new DefaultUserViewConfig(), true);
    }

    public static ApplicationComponentBuilder createApplicationComponentBuilder() {
        return new DefaultApplicationComponentBuilder(APPLICATION_COMPONENT_ID, true, SummaClientUIController::new);
    }

    @Override
    public Section createMainMenuSection(SectionGeneratorConfig sectionGeneratorConfig) {
        // Builds the main menu directly with a new generator, against the section class defined
        // above.
        return new MainMenuGenerator().generate(sectionGeneratorConfig, MAIN_MENU_SECTION_CLASS);
    }

    @Override
    public void toggleLoginState(boolean loggedIn) {
        // A change of login state rebuilds every open frame, not just the active one.
        for (UIContainer uiContainer : getUIContainers()) {
            setupApplicationFrame(uiContainer, loggedIn);
        }
    }

    @Override
    public void initializeNewApplicationFrameWhileLoggedIn(UIContainer uiContainer, Map<String, Object> property) {
        setupApplicationFrame(uiContainer, true);
    }

    @Override
    public void initializeNewApplicationFrameWhileLoggedOff(UIContainer uiContainer) {
        setupApplicationFrame(uiContainer, false);
    }

    /**
     * Logged in, the frame gets the help menu and no section until the user opens a workspace of
     * the main menu; logged off, it shows the login section.
     */
    private void setupApplicationFrame(UIContainer uiContainer, boolean loggedIn) {
        if (loggedIn) {
            // the frame's view settings (e.g. the task view's columns), as the admin client gives its frames
            uiContainer.setAppFrameViewConfig(new SarahAppFrameViewConfigImpl());
        }
        handleStatusBar(uiContainer, loggedIn);
        LNMenuBar menuBar = uiContainer.getOrCreateLNMenuBar();
        // Menus are cleared first, so repeated logins and logouts never stack duplicate menus.
        menuBar.removeMenus();
        if (loggedIn) {
            menuBar.add(new LNMenu(UIText.DE("&_Extras"), new ModelClientExtrasMenuController(uiContainer.getUIContext())));
            menuBar.add(new LNMenu(Text.valueOf("?"), new HelpMenuController(uiContainer, false, null)));
        }
        // Logged in, the current section is cleared (null); logged off, a login section is set,
        // with a provider that overrides nothing.
        uiContainer.getSectionManager().setCurrentSection(loggedIn ? null : new LoginSection(uiContainer, new PanelInfoProvider() {
        }, true));
        if (loggedIn) {
            // the main menu is built after this (doToggleLoginState); then the welcome workspace is shown if the menu has it
            LNSwingUtilities.invokeLater(() -> showWelcomeSection(uiContainer));
        }
    }

    /**
     * Runs later on the event queue, so an exception here is logged as fatal instead of reaching
     * the frame setup.
     */
    private static void showWelcomeSection(UIContainer uiContainer) {
        try {
            uiContainer.getSectionManager().loadSection(SarahKeys.SectionClassKeys.WELCOME, true);
        } catch (RuntimeException e) {
            Logger.fatal(e);
        }
    }

    /**
     * Gives the main menu the model client's context for the frame of the config.
     */
    public static class MainMenuGenerator extends MainMenuSectionGenerator {
        @Override
        protected MainMenuContext createMainMenuContext(SectionGeneratorConfig config) {
            return new ModelClientMainMenuContext(config.getUiContainer());
        }
    }

    /**
     * Uses the same model client context for the welcome section as MainMenuGenerator does for the
     * main menu.
     */
    public static class MyWelcomeSectionGenerator extends WelcomeSectionGenerator {
        @Override
        protected MainMenuContext createMainMenuContext(SectionGeneratorConfig config) {
            return new ModelClientMainMenuContext(config.getUiContainer());
        }
    }
}
