/*
 * Wraps one HTTP host field, captioned as the update server, in a form panel that fills the whole
 * component. The field is seeded from the constructor's host, can be re-seeded through
 * setServerConfig, and is read back through getHTTPHost. Usability switches the component and the
 * inner form panel together.
 */
package com.calnolio.sarah.shared.update;

import com.calnolio.lib.platform.BrowserSettings;
import com.calnolio.lisa.web.shared.HTTPHost;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.SwingXComponent;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.field.HTTPHostField;
import com.calnolio.lisa.widgets.layout.FormLayout;

import javax.swing.JComponent;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

public class SoftwareUpdateConfigEditor extends JComponent implements Usable, SwingXComponent {

  private final FormPanel formPanel = new FormPanel(Text.NIL, true);
  private HTTPHostField hostField;

  public SoftwareUpdateConfigEditor(BrowserSettings browserSettings, HTTPHost host) {
    this.hostField = new HTTPHostField(new HTTPHostField.AcceptMalformedHostErrorHandler());
    this.hostField.setValue(host);

    buildLayout();
  }

  @Override
  public void setUsable(boolean b) {
    // Both calls are needed because isUsable reads only this component's enabled flag, while the
    // form panel controls the nested host field.
    setEnabled(b);
    formPanel.setUsable(b);
  }

  @Override
  public boolean isUsable() {
    return isEnabled();
  }

  @Override
  public boolean isFocusable() {
    // A disabled editor refuses focus even where Swing would otherwise allow it.
    return isUsable() && super.isFocusable();
  }

  public HTTPHost getHTTPHost() {
    return hostField.getHTTPHost();
  }

  public void setServerConfig(HTTPHost httpHost) {
    hostField.setValue(httpHost);
  }

  private void buildLayout() {
    formPanel.add(0, 0, LNLabel.createCaption(UIText.DE("Update-Server:")), FormLayout.LABEL_WEST);
    formPanel.add(1, 0, hostField, FormLayout.BOTH_FILL);
    // Column 1 takes spare width, so the host field grows while the caption keeps its size.
    formPanel.addColToFillIfSpaceAvailable(1);

    final FormLayout l = FormLayout.createEmbeddedDefault(this);
    l.add(0, 0, formPanel, FormLayout.BOTH_FILL);
    l.addColumnToFillIfSpaceAvailable(0);
    l.addRowToFillIfSpaceAvailable(0);
  }


}
