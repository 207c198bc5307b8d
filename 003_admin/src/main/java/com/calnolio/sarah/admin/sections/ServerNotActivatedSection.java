/*
 * Shows the server's licensing state in a section that cannot be removed, with a message, the
 * state's text and at most one action link that fits the state. Each time the section is selected,
 * it reads the licensing state and the license through the access bridge and hands them to
 * updateState, which rebuilds the message, the status and the action row. The activation and
 * update-completion links open dialogs from ActivationDialogs and pass updateState back as a
 * callback, so the panel shows the state the dialog produced. The toolbar holds only a help
 * action.
 */
package com.calnolio.sarah.admin.sections;

import com.calnolio.lisa.applicationframe.navigation.NavigationController;
import com.calnolio.lisa.applicationframe.section.Section;
import com.calnolio.lisa.applicationframe.section.SectionContainer;
import com.calnolio.lisa.applicationframe.section.SectionGeneratorConfig;
import com.calnolio.lisa.applicationframe.toolbar.DimensionGrid;
import com.calnolio.lisa.applicationframe.toolbar.ToolBar;
import com.calnolio.lisa.applicationframe.toolbar.ToolBarGroup;
import com.calnolio.lisa.applicationframe.toolbar.ToolBarPanel;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.help.HelpManager;
import com.calnolio.lisa.license.License;
import com.calnolio.lisa.license.activation.LicensingState;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.util.print.HeaderFooter;
import com.calnolio.lisa.util.print.PrintableComponent;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.borders.BorderFactory;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.menu.LNMenuController;
import com.calnolio.sarah.admin.license.ActivationDialogs;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.useraction.ClientUserAction;

import java.awt.event.ActionEvent;
import java.security.AccessController;
import java.security.PrivilegedAction;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

class ServerNotActivatedSection extends LNPanel implements Section {

    /**
     * Shared by getHelpID and the toolbar's help action, so both open the same help page.
     */
    private final static HelpID helpId = HelpID.create("ServerNotActivatedSection");

    private final UIContext uiContext;
    /**
     * Wraps this panel; getPanel returns the container, not this panel itself.
     */
    private final SectionContainer sectionContainer = new SectionContainer(this);
    private final FormPanel formPanel = new FormPanel(true);
    private final MultiLineLabel messageLabel = new MultiLineLabel();
    /**
     * Starts empty and only gets text in updateState, so it stays blank until the section is first
     * selected.
     */
    private final LNLabel statusLabel = LNLabel.createText(UIText.NIL);
    /**
     * The three links are built once but are not placed in the form here; updateState puts at most
     * one of them into cell (1,2) according to the state.
     */
    private final LNHyperlink activateLink = new LNHyperlink(UIText.DE("Installation aktivieren"));
    private final LNHyperlink switchLicenseLink = new LNHyperlink(UIText.DE("Lizenz wechseln"));
    private final LNHyperlink reportUpdateLink = new LNHyperlink(UIText.DE("Erfolgreiches Update an Lizenzserver melden"));
    private final ToolBar toolBar = new ToolBar();
    private final ToolBarPanel toolBarPanel = new ToolBarPanel(toolBar);

    /**
     * uiContext must be assigned before initToolBar, because the help action is built with
     * uiContext; called earlier, the final field would still be null.
     */
    ServerNotActivatedSection(SectionGeneratorConfig config) {
        uiContext = config.getUiContainer().getUIContext();
        initToolBar();
        initLayout();
    }

    @Override
    public LNPanel getPanel() {
        return this.sectionContainer;
    }

    @Override
    public boolean isRemovable() {
        return false;
    }

    @Override
    public LNMenuController getEditMenuController() {
        return null;
    }

    @Override
    public NavigationController getNavigationController() {
        return null;
    }

    @Override
    public DimensionGrid getDimensionGrid() {
        return null;
    }

    @Override
    public UIContext getUIContext() {
        return uiContext;
    }

    @NotNull
    @Override
    public NameData getSectionName() {
        return UIName.DE("Datenbanken");
    }

    @Override
    public HelpID getHelpID() {
        return helpId;
    }

    @NotNull
    @Override
    public Data getApplicationFrameTitle() {
        return getSectionName();
    }

    @Override
    public String getKey() {
        return "servernotactivated_node";
    }

    @Override
    public String getMnemonic() {
        return null;
    }

    @Override
    public void refresh() {
        // no refresh
    }

    /**
     * The state is read again on every selection, and refresh does nothing, so the panel changes
     * only here and in the dialog callbacks.
     */
    @Override
    public void selected() {
        updateState(accessBridge().getVirtualSocket().readLicensingState(), accessBridge().getLicense());
    }

    @Override
    public void deselected() {

    }

    @Override
    public void storePropertiesInViewConfiguration() {

    }

    @Override
    public void loadPropertiesFromViewConfiguration() {

    }

    @Override
    public boolean isPrintable() {
        return false;
    }

    @Override
    public PrintableComponent getPrintableComponent() {
        return null;
    }

    @Override
    public HeaderFooter getHeader() {
        return null;
    }

    @NotNull
    @Override
    public Symbol getSymbol() {
        return Symbol.DATABASE_16;
    }

    /**
     * Builds a "help" group with one action whose tooltip is set separately, since the action is
     * created with Text.NIL as its text.
     */
    private void initToolBar() {
        ToolBarGroup group = toolBar.newGroup("help");
        AbstractUserAction action = new ClientUserAction(uiContext, Text.NIL, Symbol.HELP_24) {
            @Override
            protected void doExecute(ActionEvent e) {
                HelpManager.getInstance().showHelp(uiContext, helpId);
            }
        };
        action.setTooltip(UIText.DE("Hilfe"));
        group.add(action);
    }

    /**
     * Lays out a grid: row 0 is the message across both columns, row 1 is the caption and the
     * status, and row 2 is the "Aktion:" caption with column 1 left empty for updateState.
     */
    private void initLayout() {
        this.formPanel.setUsable(false);
        this.formPanel.add(0, 0, 2, 1, messageLabel, FormPanel.HORIZONTAL_FILL);
        this.formPanel.add(0, 1, LNLabel.createCaption(UIText.DE("Lizenzstatus:")), FormPanel.LABEL_WEST);
        this.formPanel.add(1, 1, statusLabel, FormPanel.HORIZONTAL_FILL);
        this.formPanel.add(0, 2, LNLabel.createCaption(UIText.DE("Aktion:")), FormPanel.LABEL_WEST);
        // add activate / switchLicense link
        activateLink.addActionListener(this::onActivateClicked);
        switchLicenseLink.addActionListener(this::onActivateClicked);
        reportUpdateLink.addActionListener(this::onCompleteUpdateClicked);

        setBackground(LookAndFeel.COLOR_APPLICATION_BACKGROUND_BLUE);
        toolBarPanel.setBorder(BorderFactory.getDefaultBorderFactory().createEmptyBorder(0, 10, 0, 10));
        InnerFormPanel interior = new InnerFormPanel();
        interior.setBorder(BorderFactory.getDefaultBorderFactory().createEmptyBorder(0, 10, 10, 10));
        FormLayout innerFormLayout = FormLayout.createEmbeddedDefault(interior);
        innerFormLayout.add(0, 0, formPanel, FormAlignment.BOTH_FILL);
        innerFormLayout.addColumnToFillIfSpaceAvailable(0);
        innerFormLayout.addRowToFillIfSpaceAvailable(0);

        // The outer layout puts the toolbar row above the interior, and the interior fills the
        // rest of the space after a default gap.
        VerticalFormFlowLayout flowLayout = VerticalFormFlowLayout.createForDetailPanel(this);
        flowLayout.addRow(toolBarPanel);
        flowLayout.addRow(interior, FormAlignment.BOTH_FILL);
        flowLayout.setVerticalGapBefore(interior, FormGap.DEFAULT_GAP);
    }

    /**
     * Example: for BLOCKED, the label shows the license-blocked message, the status shows that
     * state's UI text, and switchLicenseLink goes into cell (1,2).
     */
    private void updateState(LicensingState newState, License newLicense) {
        final Data<?> messageText = getStateMessage(newState);
        // A NIL message, as getStateMessage returns for any state it does not list, hides the
        // label instead of showing empty text.
        if (messageText.isNIL()) {
            this.messageLabel.setVisible(false);
        } else {
            this.messageLabel.setVisible(true);
            this.messageLabel.setText(messageText);
        }
        this.statusLabel.setText(newState.getUiText());
        // All three links are removed first so that repeated calls, for example from the dialog
        // callback, never leave a link from the previous state next to the new one.
        formPanel.remove(activateLink);
        formPanel.remove(reportUpdateLink);
        formPanel.remove(switchLicenseLink);
        switch (newState) {
            case INACTIVE:
                formPanel.add(1, 2, activateLink, FormPanel.HORIZONTAL_FILL);
                break;
            case TEMPORARY_BLOCKED_BY_OFFLINE_UPDATE:
            case TEMPORARY_BLOCKED_BY_ONLINE_UPDATE:
                formPanel.add(1, 2, reportUpdateLink, FormPanel.HORIZONTAL_FILL);
                break;
            case BLOCKED_THROUGH_FRAUD:
            case BLOCKED:
                formPanel.add(1, 2, switchLicenseLink, FormPanel.HORIZONTAL_FILL);
                break;
            // Any other state leaves the action cell empty.
            default:
                // nothing
        }

    }

    /**
     * Both temporary update blocks share one message, while BLOCKED and BLOCKED_THROUGH_FRAUD each
     * get their own; every other state maps to NIL.
     */
    private Data<?> getStateMessage(LicensingState newState) {
        switch (newState) {
            case INACTIVE:
                return UIText.DE("Ihre Installation ist nicht aktiviert.");
            case TEMPORARY_BLOCKED_BY_OFFLINE_UPDATE:
            case TEMPORARY_BLOCKED_BY_ONLINE_UPDATE:
                return UIText.DE("Ihre Installation wurde aufgrund eines unvollständigen " +
                        "Software-Updates geblockt.");
            case BLOCKED:
                return UIText.DE("Ihre Lizenz wurde gesperrt. " +
                        "Wenden Sie sich an Examplesoft für nähere Informationen!");
            case BLOCKED_THROUGH_FRAUD:
                return UIText.DE("Es wurde ein möglicher Missbrauch festgestellt. Bitte melden Sie sich bei Examplesoft!");
            default:
                return UIText.NIL;
        }
    }

    /**
     * Passes updateState as the callback, which takes the new state and license, so the panel is
     * rebuilt from what the dialog reports instead of being read again.
     */
    private void onActivateClicked(ActionEvent e) {
        ActivationDialogs.activateInstallation(uiContext, this::updateState);
    }

    /**
     * Used for the two temporary update-block states; the dialog reports its result through the
     * same updateState callback.
     */
    private void onCompleteUpdateClicked(ActionEvent e) {
        ActivationDialogs.completeSoftwareUpdate(uiContext, this::updateState);
    }

    /**
     * Gets the access bridge singleton inside AccessController.doPrivileged; selected calls this
     * twice, once for the state and once for the license.
     */
    private static SarahAccessBridge accessBridge() {
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }

}
