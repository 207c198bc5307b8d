/*
 * Builds and runs the Swing main window of a server process. The window holds a menu bar, a list
 * of database links, a column of action links, a licensing panel and a read-only log area. The
 * constructor lays everything out, then subscribes to application-state, license and locale
 * changes; components stay unusable until the application reports RUNNING, which also registers
 * the frame with IMDBManager so the database list is rebuilt when databases are added, deleted or
 * renamed. Log entries are kept both as rendered text and as Data, so a locale change can render
 * them again. Closing the window goes through confirmShutdown, while database and admin links
 * start separate executables addressed by an internal URL on the local HTTP host.
 */
package com.calnolio.sarah.server.misc;

import com.calnolio.lisa.application.installation.CalnoLioExecutionUtil;
import com.calnolio.lisa.application.viewconfig.DefaultAppFrameViewConfig;
import com.calnolio.lisa.applicationframe.ApplicationFrameProperties;
import com.calnolio.lisa.applicationframe.DefaultUIComponent;
import com.calnolio.lisa.applicationframe.FrameUIContainer;
import com.calnolio.lisa.applicationframe.SectionManager;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.navigation.InternalURL;
import com.calnolio.lisa.applicationframe.navigation.NavigationManager;
import com.calnolio.lisa.applicationframe.section.SectionGeneratorConfig;
import com.calnolio.lisa.license.License;
import com.calnolio.lisa.license.activation.LicensingState;
import com.calnolio.lisa.locale.Localizable;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.locale.uilangueandformatting.UIDateFormatChooserRow;
import com.calnolio.lisa.locale.uilangueandformatting.UILanguageAndFormattingDialogCreator;
import com.calnolio.lisa.locale.uilangueandformatting.UILanguageAndFormattingRow;
import com.calnolio.lisa.locale.uilangueandformatting.UILanguageChooserRow;
import com.calnolio.lisa.locale.uilangueandformatting.UINegativeNumberFormatChooserRow;
import com.calnolio.lisa.locale.uilangueandformatting.UINumberFormatChooserRow;
import com.calnolio.lisa.locale.uilangueandformatting.UIZoomChooserRow;
import com.calnolio.lisa.spi.VersionService;
import com.calnolio.lisa.ui.DefaultUIContext;
import com.calnolio.lisa.ui.ProjectDirectoryInfoMenuController;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.useraction.LisaUserActions;
import com.calnolio.lisa.useraction.UserAction;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.ProcessExecutor;
import com.calnolio.lisa.util.SoftwareVersion;
import com.calnolio.lisa.util.development.DevelopmentServiceUtil;
import com.calnolio.lisa.web.shared.HTTPHost;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.LNTextArea;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.dialogs.LNListDialogController;
import com.calnolio.lisa.widgets.dialogs.LNPortExceptionDialogCreator;
import com.calnolio.lisa.widgets.dialogs.ShortcutCreationDialogCreator;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.mainmenu.EastPanel;
import com.calnolio.lisa.widgets.mainmenu.PanelInfoProvider;
import com.calnolio.lisa.widgets.menu.LNMenu;
import com.calnolio.lisa.widgets.menu.LNMenuBar;
import com.calnolio.lisa.widgets.menu.LNMenuController;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.lisa.widgets.tabbedpane.PopupManager;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.jobsystem.ExecutableJob;
import com.calnolio.sarah.server.jobsystem.JobSystemControl;
import com.calnolio.sarah.server.jobsystem.JobSystemObserverAdapter;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.server.misc.diagnostic.IMDBTestDialogCreator;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingWorker;

import jvm.ui_svg.resources.ImageX;

import ln.application.Application;
import ln.application.ApplicationState;
import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Text;
import ln.imdb.DatabaseListener;
import ln.imdb.ModuleIMDB;
import ln.imdb.module.ModuleKey;
import ln.imdb.string.ModelKey;
import ln.ui_x.frame.FrameBuilder;
import ln.ui_x.frame.XFrame;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The frame itself serves as the info provider handed to EastPanel, the usability callback passed
 * to updateUsability, the IMDB database listener and the license listener.
 */
public class SarahFrame implements PanelInfoProvider, Usable.Callback, DatabaseListener,
        LicenseController.LicenseListener {

    /**
     * Unscaled base size: applied directly in setupLayout and passed through scaleValue in
     * AppFrameContainer.setXFrameSize.
     */
    private static final int FRAME_WIDTH = 850;
    private static final int FRAME_HEIGHT = 500;

    private final XFrame xFrame;
    /**
     * Receives this frame in its constructor; refreshLayout calls its updateGUI so license changes
     * reach it.
     */
    private final EastPanel eastPanel = new EastPanel(this);
    private final InnerFormPanel databaseListPanel = new InnerFormPanel();
    private final InnerFormPanel actionsInnerPanel = new InnerFormPanel();
    private final LNPanel topPanel = new LNPanel();
    private final FormPanel databasesPanel = new FormPanel(UIText.DE("Datenbanken"), false);
    private final FormPanel actionsPanel = new FormPanel(UIText.DE("Weitere Aktionen"), false);
    /**
     * On every scale change the preferred size is set again from scaled values, because
     * setupLayout only sets the fixed unscaled Dimension(10, 180).
     */
    private final FormPanel statusPanel = new FormPanel(UIText.DE("Status"), false) {
        @Override
        public void uiScaleContextChanged(UIScaleContext context) {
            super.uiScaleContextChanged(context);
            statusPanel.setPreferredSize(new Dimension(context.scaleValue(10), context.scaleValue(180)));
        }
    };

    /**
     * Usable only while running, see updateAdminLink.
     */
    private final LNHyperlink adminLink = new LNHyperlink(UIText.DE("CalnoLio.Server Administrator"));
    private final LNHyperlink clearLink = new LNHyperlink(UIText.DE("Anzeige löschen"));
    private final LNHyperlink updateLink = new LNHyperlink(UIText.DE("Software-Update"));
    private final LNHyperlink languageLink = new LNHyperlink(UIText.DE("Sprache und Formatierung wählen"));
    private final LNTextArea logTextArea = new LNTextArea();
    /**
     * Single label instance; refreshDatabaseLinks adds it back whenever the sorted key list is
     * empty.
     */
    private final LNLabel noDatabasesLabel = LNLabel.createText(UIText.DE("Keine Datenbanken vorhanden."));

    /**
     * Both menus are enabled and disabled together with running in updateUsability.
     */
    private final LNMenu mainMenu = new LNMenu(UIText.DE("&_CalnoLio.Financial OLAP Server"), new MainMenuController());
    private final LNMenu helpMenu = new LNMenu(Text.valueOf("?"), new HelpMenuController());

    /**
     * True only while the last reported application state was RUNNING; it gates usability, the
     * admin link and confirmShutdown.
     */
    private boolean running = false;
    /**
     * Makes sure the IMDB listener is added only once, even if the state returns to RUNNING more
     * than once.
     */
    private boolean imdbListenerRegistered = false;

    private final FrameUIContainer container;

    /**
     * Context that parents dialogs to the frame and its container; it is also returned by
     * AppFrameContainer.getUIContext.
     */
    private final DefaultUIContext uiContext;

    private UIContext getDialogContext() {
        return uiContext;
    }

    /**
     * The field holds a strong reference, so the weak reference registered with UILocaleManager in
     * the constructor stays alive as long as the frame does.
     */
    private final LocaleLogBuffer localeLogBuffer = new LocaleLogBuffer();

    public XFrame getXFrame() {
        return xFrame;
    }

    public ImageX getLogoImage() {
        return ImageX.LogoLN;
    }

    public License getLicense() {
        return LicenseController.getInstance().getLicense();
    }

    @Nullable
    public SoftwareVersion getSoftwareVersion() {
        return VersionService.getSoftwareVersion();
    }

    public LicensingState getLicensingState() {
        return LicenseController.getInstance().getLicensingState();
    }

    public boolean showCopyrightLabel() {
        return true;
    }

    /**
     * Stores the raw Data before rendering it with the current display format, so a later locale
     * change can redraw the same entries in the new format.
     */
    public void append(@NotNull Data data) {
        localeLogBuffer.addEntry(data);
        logTextArea.append(DisplayDataFormatContextManager.toDisplayString(data));
    }

    /**
     * The newline goes into the Data template, so it is also stored in the buffer and reproduced
     * when entries are rendered again.
     */
    public void appendLine(@NotNull Data data) {
        append(UITextBlock.textGlobal("%1\n").param("%1", data).build());
    }

    /**
     * Never vetoes a usability change; it returns exactly the requested state.
     */
    public boolean shouldSetUsable(Usable usable, boolean willSet) {
        return willSet;
    }

    /**
     * The confirmClose callback always returns false, so the frame never closes by itself;
     * confirmShutdown decides and ends the process. container and uiContext must be assigned
     * before setupLayout, which builds the menu bar from container.
     */
    SarahFrame() {
        xFrame = new FrameBuilder()
                .title(Text.valueOf("Examplesoft.Financial OLAP Server"))
                .symbol(UIController.getInstance().getApplicationFrameSymbol())
                .confirmClose(frame -> {
                    confirmShutdown();
                    return false;
                })
                .create();
        container = new AppFrameContainer(xFrame);
        uiContext = new DefaultUIContext(xFrame, container);

        // setupLayout and refreshLayout both run while running is still false, so the panels and
        // menus start out unusable.
        setupLayout();
        refreshLayout();

        // Subscribed after layout, so a state callback always finds the components built.
        Application.addApplicationStateListener( state -> onApplicationStateChanged( state ) );
        LicenseController.getInstance().addLicenseChangeListener(this);
        UILocaleManager.getInstance().addLocalizableWeakReference(localeLogBuffer);
    }

    /**
     * Unlike the menu's exit action, this context carries the frame but no container.
     */
    UserAction createExitAction() {
        DefaultUIContext uiContextNoParentComponent = new DefaultUIContext(xFrame, null);
        return new ExitUserAction(uiContextNoParentComponent);
    }

    /**
     * Clears both the text and the buffer; otherwise a later locale change would bring the cleared
     * lines back.
     */
    void clearLog() {
        logTextArea.setText("");
        localeLogBuffer.clear();
    }

    UIContainer getUIContainer() {
        return this.container;
    }

    /**
     * Called once from the constructor and again through invokeLater on each license change. It
     * updates usability and links, then packs the frame to the new preferred sizes.
     */
    private void refreshLayout() {

        actionsInnerPanel.setVisible(true);
        databaseListPanel.setVisible(true);

        eastPanel.updateGUI();

        updateUsability();
        refreshDatabaseLinks();
        updateAdminLink();

        topPanel.revalidate();
        xFrame.pack();
    }

    /**
     * Runs the shortcut dialog in startup mode only when the dialog is available and the server
     * config counts zero successful starts.
     */
    void offerShortcutsOnFirstStart() {
        boolean shortcutCreationDialogIsAvailable = CreateShortcutsUserAction.isAvailable();

        if (shortcutCreationDialogIsAvailable && ServerConfig.getInstance().getSuccessfulStartCount() == 0) {
            DefaultUIContext context = new DefaultUIContext(xFrame, container);
            new CreateShortcutsUserAction(context, true).executeNow(null);
        }

    }

    /**
     * Returns whatever int the port exception dialog yields. It passes the frame title, the
     * caller's title, the port and the own-instance flag, with a null argument and a label for the
     * exit button.
     */
    int showPortExceptionDialog(@NotNull Data title, int port, boolean ownInstanceDetected) {

        return LNPortExceptionDialogCreator.showDialog(
                xFrame,
                uiContext,
                xFrame.getTitleData(),
                title,
                port,
                ownInstanceDetected,
                null,
                UIText.DE("Beenden (DE:Server)"));

    }

    /**
     * Each state change recomputes running and usability. The first RUNNING state registers the
     * IMDB listener and rebuilds the list, so databases loaded before registration also show up.
     */
    private void onApplicationStateChanged( ApplicationState state ) {
        running = state == ApplicationState.RUNNING;
        updateUsability();
        if (running && !imdbListenerRegistered) {
            IMDBManager.instance().addListener(this);
            refreshDatabaseLinks();
            imdbListenerRegistered = true;
        }
    }

    /**
     * Wires the links, menu bar, status, actions, databases and licensing panels into one main
     * panel. actionListener is a field initializer, so it is already set when this runs from the
     * constructor.
     */
    private void setupLayout() {
        clearLink.addActionListener(actionListener);
        updateLink.addActionListener(actionListener);
        languageLink.addActionListener(actionListener);
        // The update link's popup is built on each opening, with a fresh context and a single
        // online-update action.
        updateLink.setPopupController(() -> {
            UserActionList actionList = new UserActionList();
            DefaultUIContext context = new DefaultUIContext(xFrame, container);
            actionList.add(new OnlineUpdateAction(context));
            return actionList;
        });

        LNMenuBar menuBar = new LNMenuBar(xFrame, container);
        menuBar.add(mainMenu);
        menuBar.add(helpMenu);

        // Adds a menu named after the project directory only when that development option is
        // active.
        if (DevelopmentServiceUtil.isProjectDirectoryNameInMainToolbarActivated()) {
            ProjectDirectoryInfoMenuController controller = new ProjectDirectoryInfoMenuController();
            menuBar.add(new LNMenu(Text.valueOf(controller.getProjectDirectoryName()), controller));
        }

        ((JFrame) xFrame.getDelegate()).setJMenuBar(menuBar);

        // The log area is display-only; text reaches it only through append, clearLog and the
        // locale buffer.
        logTextArea.setUsable(false);
        logTextArea.setBorder(null);
        JScrollPane statusScrollPane = LNScrollPane.create();
        statusScrollPane.setOpaque(false);
        statusScrollPane.setBorder(null);
        statusScrollPane.setViewportBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        statusScrollPane.getViewport().add(logTextArea);
        statusPanel.setUsable(false);
        statusPanel.add(0, 0, statusScrollPane, FormPanel.BOTH_FILL);
        // Column and row 0 take any spare space, so the scroll pane grows with the status panel.
        statusPanel.addColToFillIfSpaceAvailable(0);
        statusPanel.addRowToFillIfSpaceAvailable(0);
        statusPanel.setPreferredSize(new Dimension(10, 180));
        // Only the right side gets a gap, so the clear link sits inset inside the status panel's
        // title bar.
        clearLink.setBorder(FormGap.DEFAULT_GAP.createEmptyBorder(false, false, false, true));
        statusPanel.getFormLayout().addTitleComponent(clearLink);

        // Actions column order is admin, update, language, with a row-sized gap separating the
        // admin link from the other two.
        VerticalFormFlowLayout actionsLayout = VerticalFormFlowLayout.createEmbeddedMinorGapFillLastRow(actionsInnerPanel);
        adminLink.setShowPopUpRelativeToHyperlink(true);
        adminLink.addActionListener(e -> launchServerAdministrator(uiContext));
        actionsLayout.addRow(adminLink);
        actionsLayout.addRow(updateLink);
        actionsLayout.addRow(languageLink);
        actionsLayout.setVerticalGapBefore(updateLink, FormGap.GAP_BETWEEN_ROWS);
        updateAdminLink();
        // The actions panel is centered in a filling wrapper, then placed in a scroll pane so it
        // stays reachable when the panel is crunched.
        InnerFormPanel actionsInnerFormPanel0 = new InnerFormPanel();
        FormLayout formLayout0 = FormLayout.createDefault(actionsInnerFormPanel0);
        formLayout0.add(0, 0, actionsInnerPanel, FormPanel.CENTER);
        formLayout0.addColumnToFillIfSpaceAvailable(0);
        formLayout0.addRowToFillIfSpaceAvailable(0);

        LNScrollPane actionsScrollPane = LNScrollPane.createForInnerFormPanel(actionsInnerFormPanel0);

        actionsPanel.add(0, 0, actionsScrollPane, FormPanel.BOTH_FILL);
        actionsPanel.addColToFillIfSpaceAvailable(0);
        actionsPanel.addRowToFillIfSpaceAvailable(0);
        actionsPanel.setUsable(false);

        setupDatabasesPanel();

        // Databases and actions share the top row with equal weight 1.0; only the databases
        // wrapper is marked crunchable, with value 50.
        HorizontalFormFlowLayout topPanelLayout = HorizontalFormFlowLayout.createEmbeddedDefault(topPanel);
        LNPanel wrapper0 = new LNPanel();
        VerticalFormFlowLayout.createEmbeddedDefault(wrapper0).addFillableRow(databasesPanel);
        topPanelLayout.addFillableColumn(wrapper0, 1.0, HorizontalFormFlowLayout.BOTH_FILL);
        topPanelLayout.addFillableColumn(actionsPanel, 1.0, HorizontalFormFlowLayout.BOTH_FILL);
        topPanelLayout.setCrunchableColumn(wrapper0, 50);

        FormPanel licensingPanel = new FormPanel(UIText.DE("Lizenzierung"), false);
        licensingPanel.setUsable(false);
        VerticalFormFlowLayout licensingLayout = VerticalFormFlowLayout.createDefault(licensingPanel);
        licensingLayout.addCrunchableAndFillableRow(eastPanel, 20);

        LNPanel mainPanel = new LNPanel();
        FormLayout mainPanelLayout = FormLayout.createEmbeddedDefault(mainPanel);
        mainPanelLayout.add(0, 0, topPanel, FormLayout.BOTH_FILL);
        mainPanelLayout.add(0, 1, statusPanel, FormLayout.BOTH_FILL);
        // The licensing panel takes column 1 and spans rows 0 and 1, so it runs beside both the
        // top row and the status panel.
        mainPanelLayout.add(1, 0, 1, 2, licensingPanel, FormLayout.VERTICAL_FILL);
        mainPanelLayout.addColumnToFillIfSpaceAvailable(0);
        // Column 0 and row 0 of the main panel both fill and crunch, so size changes go to the top
        // and status area rather than to licensing.
        mainPanelLayout.setColumnToCrunchIfNecessary(0, 100);
        mainPanelLayout.addRowToFillIfSpaceAvailable(0);
        mainPanelLayout.setRowToCrunchIfNecessary(0, 100);

        VerticalFormFlowLayout rootPanelLayout = VerticalFormFlowLayout.createForApplicationFrame(((JFrame) xFrame.getDelegate()).getContentPane());
        rootPanelLayout.addFillableRow(mainPanel);

        // Sets the unscaled initial size and centers it; refreshLayout packs the frame afterwards.
        xFrame.setSize(FRAME_WIDTH, FRAME_HEIGHT);
        xFrame.centerToScreen();

    }

    /**
     * refreshDatabaseLinks only schedules the list rebuild, so databaseListPanel can be wrapped
     * and placed before its rows exist.
     */
    private void setupDatabasesPanel() {
        refreshDatabaseLinks();
        InnerFormPanel databaseListPanelContainer = new InnerFormPanel();
        FormLayout databaseListPanelContainerLayout = FormLayout.createDefault(databaseListPanelContainer);
        databaseListPanelContainerLayout.add(0, 0, databaseListPanel, FormPanel.CENTER);
        databaseListPanelContainerLayout.addColumnToFillIfSpaceAvailable(0);
        databaseListPanelContainerLayout.addRowToFillIfSpaceAvailable(0);

        LNScrollPane databasesScrollPane = LNScrollPane.createForInnerFormPanel(databaseListPanelContainer);

        // A minimum height of 110 keeps a few link rows visible when the top row is crunched.
        databasesPanel.setMinimumSize(new Dimension(10, 110));
        databasesPanel.add(0, 0, databasesScrollPane, FormPanel.BOTH_FILL);
        databasesPanel.addColToFillIfSpaceAvailable(0);
        databasesPanel.addRowToFillIfSpaceAvailable(0);
        databasesPanel.setUsable(false);
    }

    /**
     * Called from setupLayout and refreshLayout; running decides whether the link can be clicked.
     */
    private void updateAdminLink() {
        adminLink.setUsable(running);
        adminLink.setShowPopUpRelativeToHyperlink(true);
    }

    /**
     * Rebuilds on the event thread through invokeLater, so IMDB and state callbacks can call it
     * from any thread. It clears the panel, lays it out again and adds one link per key, sorted on
     * a copy of the manager's keys; keys B and A give links A then B.
     */
    private void refreshDatabaseLinks() {
        LNSwingUtilities.invokeLater(() -> {
            databaseListPanel.removeAll();
            VerticalFormFlowLayout databaseListPanelLayout = VerticalFormFlowLayout.createEmbeddedMinorGapFillLastRow(databaseListPanel);
            List<ModelKey> modelKeys = new ArrayList<>(IMDBManager.instance().getModelKeys());
            Collections.sort(modelKeys);
            if (modelKeys.size() == 0) {
                databaseListPanelLayout.addRow(noDatabasesLabel);
            } else {
                for (ModelKey modelKey : modelKeys) {
                    String modelKeyString = modelKey.toString();
                    LNHyperlink databaseLink = new LNHyperlink(Text.safeValueOf(modelKeyString));
                    databaseLink.setShowPopUpRelativeToHyperlink(true);
                    // In a development environment a click opens the module popup; otherwise it
                    // launches the client with the key's toString value.
                    databaseLink.addActionListener(event -> {
                        if (DevelopmentServiceUtil.isDevelopmentEnvironment()) {
                            showModelPopup(databaseLink, modelKey);
                        } else {
                            launchClient(uiContext, modelKeyString);
                        }
                    });
                    databaseListPanelLayout.addRow(databaseLink);
                }
            }
            databaseListPanel.revalidate();
        });
    }

    /**
     * Lists one test action per module IMDB of the model, then a separator and a start action that
     * launches the client with the model key's name. The popup opens at y equal to the link
     * height, which places it just below the link.
     */
    private void showModelPopup(Container parent, ModelKey modelKey) {
        Collection<ModuleIMDB> moduleIMDBs = IMDBManager.instance().getAllIMDBs(modelKey);
        UserActionList actionList = new UserActionList();
        for (ModuleIMDB imdb : moduleIMDBs) {
            actionList.add(new ModuleTestUserAction(uiContext, imdb.getModuleKey()));
        }
        actionList.addSeparator();
        actionList.add(new AbstractUserAction(uiContext, UIText.DE("Starten")) {
            @Override
            protected void execute(ActionEvent e) {
                launchClient(uiContext, modelKey.getName().stringValue());
            }
        });
        PopupManager.showPopup(actionList, parent, 0, parent.getHeight(), false);
    }

    /**
     * Starts the client executable, passing the database string as the application to open.
     */
    private static void launchClient(UIContext uiContext, String startApplication) {
        launchExecutable(uiContext, "LNFC", startApplication);
    }

    /**
     * Starts the administrator executable, with no start application.
     */
    private static void launchServerAdministrator(UIContext uiContext) {
        launchExecutable(uiContext, "LNSA", null);
    }

    /**
     * Builds an internal URL from the configured local HTTP host, the executable name and the
     * optional start application, then runs the executable with that URL. Only an IOException is
     * caught; it becomes an error dialog with an empty title.
     */
    private static void launchExecutable(@NotNull UIContext uiContext, @NotNull String executableName,
                                         @Nullable String startApplication) {
        try {
            HTTPHost localHost = ServerConfig.getInstance().getLocalHttpHost();
            String url = InternalURL.create(localHost, executableName, startApplication).toString();
            ProcessBuilder builder = CalnoLioExecutionUtil.createProcessBuilderForCalnoLioExecutable(url);
            ProcessExecutor.execute(builder);
        } catch (IOException e) {
            LNExceptionDialogCreator.newDialog(uiContext)
                    .withTitle(Text.NIL)
                    .withMessage(LNException.getMessageDataFrom(e))
                    .withThrowable(e)
                    .show();
        }
    }

    /**
     * Only add, delete and rename events rebuild the list; every other event type is ignored.
     */
    @Override
    public void imdbManagerChanged(DatabaseListener.Event event) {
        switch (event.getType()) {
            case DATABASE_ADDED:
            case DATABASE_DELETED:
            case DATABASE_RENAMED:
                refreshDatabaseLinks();
        }
    }

    /**
     * The callback may come from any thread, so refreshLayout is deferred to the event thread.
     */
    @Override
    public void licensingChanged(LicensingState newState, License newLicense) {
        LNSwingUtilities.invokeLater(this::refreshLayout);
    }

    /**
     * One listener serves three links, told apart by identity of the event source; any other
     * source is ignored.
     */
    private final ActionListener actionListener = (event) -> {
        if (event.getSource() == clearLink) {
            clearLog();
        } else if (event.getSource() == updateLink) {
            DefaultUIContext context = new DefaultUIContext(getXFrame(), getUIContainer());
            new OnlineUpdateAction(context).executeNow(event);
        } else if (event.getSource() == languageLink) {
            // Current settings seed the dialog; the map returned on confirm is handed to
            // UILocaleManager.updateBy.
            Map values = UILocaleManager.getInstance().getUILanguageAndFormattingAsMap();

            List<UILanguageAndFormattingRow> rows = new ArrayList<>();
            // The language row overrides only its label, to ask for the server's language.
            rows.add(new UILanguageChooserRow() {
                @Override
                public Component getLabelComponent() {
                    return LNLabel.createCaption(UIText.DE("Sprache für den Server:"));
                }
            });
            rows.add(new UIDateFormatChooserRow());
            rows.add(new UINumberFormatChooserRow());
            rows.add(new UINegativeNumberFormatChooserRow());
            rows.add(new UIZoomChooserRow());
            UILanguageAndFormattingDialogCreator.showDialog(getDialogContext(), values,
                    UIText.DE("Bitte wählen Sie die Einstellung für den Server:"),
                    map -> UILocaleManager.getInstance().updateBy(map),
                    rows.toArray(new UILanguageAndFormattingRow[0]));
        }
    };


    /**
     * Does nothing unless running and confirmed. It logs the shutdown and drops the license
     * listener so license events no longer trigger refreshLayout, then shows the scheduled jobs
     * and starts the exit.
     */
    private void confirmShutdown() {
        if (!running) {
            return;
        }

        if (!LNOptionPane.showYesNoDialog(xFrame, xFrame.getTitleData(), UIText.DE("Wollen Sie den Server wirklich herunterfahren?"))) {
            return;
        }

        appendLine(UIText.DE("Der Server wird heruntergefahren..."));

        LicenseController.getInstance().removeLicenseChangeListener(this);

        // display progress dialog while the server is shutting down
        final LNListDialogController dialog = new LNListDialogController(xFrame, UIText.DE("Server beenden"));

        Collection<ExecutableJob> scheduledJobs = JobSystemControl.getInstance().getScheduledJobs();
        for (ExecutableJob job : scheduledJobs) {
            dialog.getListModel().addElement(job);
        }
        dialog.setVisible(true);

        // refresh the dialog's job list whenever a job's execution state changes
        JobSystemControl.getInstance().getJobObserverSupport().registerJobObserver(new JobSystemObserverAdapter() {
            @Override
            public void jobExecutionStateChanged(ExecutableJob changedJob) {
                // The list is rebuilt only up to the first shutdown or system-exit job: jobs A,
                // SHUTDOWN, B show as A and SHUTDOWN.
                dialog.getListModel().removeAllElements();
                for (ExecutableJob job : JobSystemControl.getInstance().getScheduledJobs()) {
                    dialog.getListModel().addElement(job);
                    if (job.getJobID().equals(JobSystemControl.SHUTDOWN_ID) ||
                            job.getJobID().equals(JobSystemControl.SYSTEM_EXIT_ID)) {
                        break;
                    }
                }
            }
        });

        // exit the application from a background worker thread
        new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() {
                // Exiting off the event thread leaves that thread free to repaint the job dialog
                // while shutdown runs.
                Application.systemExitOK();
                return null;
            }
        }.execute();
    }

    /**
     * Passes this frame as the callback, so shouldSetUsable is asked before each component changes
     * state.
     */
    private void updateUsability() {
        LNSwingUtilities.updateUsability(databasesPanel, this, running);
        LNSwingUtilities.updateUsability(actionsInnerPanel, this, running);
        mainMenu.setEnabled(running);
        helpMenu.setEnabled(running);
    }

    /**
     * Keeps every appended Data in order. On a locale change it clears the log area and renders
     * each entry again on the event thread with the new display format.
     */
    private class LocaleLogBuffer implements Localizable {
        List<Data> entries = new ArrayList<>();

        @Override
        public void localeChanged() {
            LNSwingUtilities.invokeLater(() -> {
                logTextArea.setText("");
                for (Data text : entries) {
                    logTextArea.append(DisplayDataFormatContextManager.toDisplayString(text));
                }
            });
        }

        private void addEntry(Data data) {
            entries.add(data);
        }

        private void clear() {
            entries.clear();
        }
    }

    /**
     * Both the menu entry and createExitAction route through confirmShutdown, so exits get the
     * same confirmation and job dialog.
     */
    private class ExitUserAction extends AbstractUserAction {

        private ExitUserAction(UIContext context) {
            super(context, UIText.DE("Beenden (DE:Server)"));
        }

        @Override
        protected void execute(ActionEvent e) {
            confirmShutdown();
        }
    }

    /**
     * The list is built on each call, with a fresh context. The log-analyzer entry and its
     * separator appear only when that action is enabled; shortcut creation and exit always follow.
     */
    private class MainMenuController implements LNMenuController {

        @Override
        public UserActionList getUserActionList() {
            DefaultUIContext context = new DefaultUIContext( xFrame, container );
            UserActionList list = new UserActionList();
            if (LisaUserActions.ShowLogAnalyzerUserAction.ENABLED) {
                list.add(new LisaUserActions.ShowLogAnalyzerUserAction(context, UIText.DE("Protokolldatei anzeigen")));
                list.addSeparator();
            }
            list.add(new CreateShortcutsUserAction(context, false));
            list.add(new ExitUserAction(context));
            return list;
        }
    }

    /**
     * Reads the license and licensing state at call time, so the info action shows current values.
     */
    private class HelpMenuController implements LNMenuController {

        @Override
        public UserActionList getUserActionList() {
            UserActionList actionList = new UserActionList();
            License license = LicenseController.getInstance().getLicense();
            LicensingState licensingState = LicenseController.getInstance().getLicensingState();
            DefaultUIContext context = new DefaultUIContext(xFrame, container);
            actionList.add(new LisaUserActions.InfoUserAction(context, license, licensingState, null));
            return actionList;
        }
    }

    /**
     * Visible only when the shortcut dialog is available; startupMode is passed to the dialog
     * unchanged.
     */
    public static class CreateShortcutsUserAction extends AbstractUserAction {

        private final boolean startupMode;

        public static boolean isAvailable() {
            return ShortcutCreationDialogCreator.isAvailable();
        }

        CreateShortcutsUserAction(UIContext context, boolean startupMode) {
            super(context, UIText.DE("Verknüpfung erstellen"));
            this.startupMode = startupMode;
            setVisible(isAvailable());
        }

        @Override
        protected void execute(ActionEvent e) {
            ShortcutCreationDialogCreator.showDialog(getUIContext(), startupMode);
        }
    }

    /**
     * Container for the frame whose size is always the scaled base size and whose location is
     * always the screen center; refreshTitle does nothing, so the frame keeps the title set at
     * construction.
     */
    private class AppFrameContainer extends FrameUIContainer {

        private AppFrameContainer(XFrame frame) {
            super(frame, new ApplicationFrameProperties());
            buildContent();
        }

        @Override
        public void refreshTitle() {
            // nothing to do here
        }

        @Override
        public UIContext getUIContext() {
            return uiContext;
        }

        @Override
        protected void setXFrameSize(Dimension ignoredFrameInsets, XFrame frame, UIScaleContext scaleContext) {
            frame.setSize(scaleContext.scaleValue(FRAME_WIDTH), scaleContext.scaleValue(FRAME_HEIGHT));
        }

        @Override
        protected void setXFrameLocation(Point ignoredFrameInsets, XFrame frame, UIScaleContext scaleContext) {
            frame.centerToScreen();
        }

        @Override
        public Dimension getPreferredSize() {
            return getPreferredSizeOfComponent();
        }

        /**
         * Runs from the constructor, so content exists as soon as the container does; the same
         * view config goes to the section generator and to setContent.
         */
        void buildContent() {
            DefaultAppFrameViewConfig masterDetailViewConfig = new DefaultAppFrameViewConfig();
            SectionGeneratorConfig config0 = new SectionGeneratorConfig(getXWindow(), this, masterDetailViewConfig);
            SectionManager sectionManager0 = new SectionManager(config0);
            setContent(new DefaultUIComponent(this, uiContext, new NavigationManager(), sectionManager0),
                    masterDetailViewConfig);
        }
    }

    /**
     * Labelled with the module key's text; running it opens the IMDB test dialog for that module.
     */
    private static final class ModuleTestUserAction extends AbstractUserAction {

        private final ModuleKey moduleKey;

        private ModuleTestUserAction(UIContext uiContext, ModuleKey moduleKey) {
            super(uiContext, Text.safeValueOf(moduleKey.toString()));
            this.moduleKey = moduleKey;
        }

        @Override
        protected void execute(ActionEvent e) {
            IMDBTestDialogCreator.showDialog(getUIContext(), moduleKey);
        }
    }
}
