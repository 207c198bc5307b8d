/*
 * Wraps a LoginPanel in a Section that the application frame can host, and hands the frame a
 * SectionContainer built around this panel rather than the panel itself. The constructor stores
 * the UI container first, because initLoginPanel passes it on to the new LoginPanel. Nearly every
 * other Section hook returns null, false or Symbol.NIL, or does nothing. As a result, the section
 * offers no navigation, help, edit menu, printing or view-configuration persistence, and it cannot
 * be removed.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.navigation.NavigationController;
import com.calnolio.lisa.applicationframe.section.Section;
import com.calnolio.lisa.applicationframe.section.SectionContainer;
import com.calnolio.lisa.applicationframe.toolbar.DimensionGrid;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.print.HeaderFooter;
import com.calnolio.lisa.util.print.PrintableComponent;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.mainmenu.PanelInfoProvider;
import com.calnolio.lisa.widgets.menu.LNMenuController;

import java.awt.BorderLayout;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;

import org.jetbrains.annotations.NotNull;

public class LoginSection extends LNPanel implements Section {

    /**
     * Fixed identifier returned by getKey.
     */
    public static final String SECTION_KEY = "login";

    private UIContainer uiContainer;
    private LoginPanel loginPanel;
    /**
     * Built during field initialisation, before the constructor body runs, with this panel as its
     * argument; getPanel returns this wrapper.
     */
    private SectionContainer sectionContainer = new SectionContainer(this);

    /**
     * Constructor.
     * 
     * @param uiContainer The UI container.
     */
    public LoginSection(UIContainer uiContainer, PanelInfoProvider panelInformationProvider, boolean activeCollaborationPartner) {
        super(new BorderLayout());
        // Must be assigned before initLoginPanel, which hands uiContainer to the LoginPanel
        // constructor; in the other order LoginPanel would receive null.
        this.uiContainer = uiContainer;
        initLoginPanel(panelInformationProvider, activeCollaborationPartner);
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
    public HelpID getHelpID() {
        return null;
    }

    @Override
    public void requestFocus() {
        // loginPanel is set in the constructor, so it is non-null for any constructed instance.
        this.loginPanel.requestFocus();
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
    public LNPanel getPanel() {
        // The frame receives the wrapping container, not this LNPanel directly.
        return sectionContainer;
    }

    @Override
    public UIContext getUIContext() {
        // Delegates to the container given to the constructor; the section keeps no UI context of
        // its own.
        return uiContainer.getUIContext();
    }

    @Override
    public String getKey() {
        return SECTION_KEY;
    }

    @Override
    @NotNull
    public NameData getSectionName() {
        return UIName.DE("Login");
    }

    @NotNull
    @Override
    public Data getApplicationFrameTitle() {
        // The frame title is the same localized name as the section name.
        return getSectionName();
    }

    @Override
    @NotNull
    public Symbol getSymbol() {
        return Symbol.NIL;
    }

    @Override
    public String getMnemonic() {
        return null;
    }

    @Override
    public void refresh() {
        //NOP
    }

    @Override
    public void selected() {
        //NOP
    }

    @Override
    public void deselected() {
        //NOP
    }

    @Override
    public void storePropertiesInViewConfiguration() {
        //NOP
    }

    @Override
    public void loadPropertiesFromViewConfiguration() {
        //NOP
    }

    @Override
    public PrintableComponent getPrintableComponent() {
        return null;
    }

    @Override
    public HeaderFooter getHeader() {
        return null;
    }

    @Override
    public boolean isPrintable() {
        return false;
    }

    /**
     * activeLoginPanel is forwarded unchanged as the third LoginPanel argument.
     */
    private void initLoginPanel(PanelInfoProvider panelInfoProvider, boolean activeLoginPanel) {
        loginPanel = new LoginPanel(panelInfoProvider, uiContainer, activeLoginPanel);
        // Installs a fresh BorderLayout even though the super call already set one; the CENTER
        // constraint below needs a BorderLayout.
        setLayout(new BorderLayout());
        add(loginPanel, BorderLayout.CENTER);
    }
}
