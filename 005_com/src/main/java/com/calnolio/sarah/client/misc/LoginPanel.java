/*
 * Lays out the login screen. A white panel with a line border stacks a LoginContentPanel above the
 * panel of the same LoginForm, centred vertically. An EastPanel sits to its right. Focus requests
 * go to the content panel, which the constructor creates.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.borders.BorderFactory;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.mainmenu.EastPanel;
import com.calnolio.lisa.widgets.mainmenu.PanelInfoProvider;

import java.awt.Color;

class LoginPanel extends LNPanel {
  private LNPanel borderPanel = new LNPanel();
  private LoginContentPanel loginContent;

  LoginPanel(PanelInfoProvider panelInfoProvider, UIContainer uiContainer, boolean enableExitApplication) {
    this.buildLayout(panelInfoProvider, uiContainer, enableExitApplication);
  }

  /**
   * Works only after buildLayout has run, because loginContent is assigned there.
   */
  @Override
  public void requestFocus() {
    this.loginContent.requestFocus();
  }

  private void buildLayout(PanelInfoProvider panelInfoProvider, UIContainer uiContainer, boolean enableExitApplication) {
    // The same LoginForm is given to the content panel and placed in the layout below it.
    LoginForm loginForm = new LoginForm();
    this.loginContent = new LoginContentPanel(uiContainer, enableExitApplication, loginForm);

    this.borderPanel.setBorder(BorderFactory.getDefaultBorderFactory().createLineBorder(LookAndFeel.FORM_PANEL_BORDER_COLOR));
    this.borderPanel.setBackground(Color.white);

    VerticalFormFlowLayout borderPanelLayout = VerticalFormFlowLayout.createDefault(this.borderPanel);
    LNPanel spacePanel = new LNPanel();
    FormLayout spaceLayout = FormLayout.createDefault(spacePanel);
    spaceLayout.add(0,0, this.loginContent, VerticalFormFlowLayout.CENTER);
    spaceLayout.add(0,1, loginForm.getPanel());
    spaceLayout.setHideMode(FormLayout.HideMode.REMOVE_NOTHING);
    borderPanelLayout.addFillableRow(spacePanel, 1.0D, VerticalFormFlowLayout.CENTER);
    FormLayout thisLayout = FormLayout.createEmbeddedDefault(this);
    thisLayout.add(0,0, this.borderPanel, FormLayout.BOTH_FILL);
    thisLayout.add(1,0, new EastPanel(panelInfoProvider), FormLayout.BOTH_FILL);
    // The bordered column and row take all spare space, so the EastPanel keeps its preferred
    // width.
    thisLayout.addColumnToFillIfSpaceAvailable(this.borderPanel);
    thisLayout.addRowToFillIfSpaceAvailable(this.borderPanel);
  }
}
