/*
 * Supplies the license info dialog with a read-only "Serverinformation" panel that shows the
 * server path. The constructor builds the address from the host's protocol, host name and port.
 * When the panel is created, an optional suffix is appended to that address.
 */
package com.calnolio.sarah.admin.database;

import com.calnolio.lisa.license.LicenseInfoDialogCreator;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.web.shared.HTTPHost;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.sarah.client.communication.SarahAccessBridge;

import java.awt.Color;
import java.awt.Component;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

public class ServerConnectionPanelProvider implements LicenseInfoDialogCreator.AdditionalPanelProvider {

private final Text address;
/**
 * Starts as Text.NIL; a null suffix passed to the constructor keeps this empty default.
 */
private Text suffix = Text.NIL;

public ServerConnectionPanelProvider(HTTPHost host, Text suffix) {
    address = Text.valueOf(host.getProtocol() + "://" + host.getHost() + ":" + host.getPort());

    if (suffix != null) {
        this.suffix = suffix;
    }
}

public ServerConnectionPanelProvider(SarahAccessBridge sab, Text suffix) {
    // The host is taken from the access bridge's virtual socket.
    this(sab.getVirtualSocket().getHttpHost(), suffix);
}

@Override
public Component createAdditionalComponent(UIContext uiContext) {
    FormPanel formPanel = new FormPanel(true);
    formPanel.setTitle(UIText.DE("Serverinformation"));
    formPanel.setUsable(false);
    formPanel.setBackground(Color.WHITE);

    String localizedString = address.stringValue();
    if (!suffix.isEmpty()) {
        localizedString += suffix.stringValue();
    }

    // The placeholder %1 in the label text is replaced by the combined address.
    UIText label = UIText.textDE("Pfad: %1").param("%1", Text.valueOf(localizedString))
            .build();
    formPanel.add(0, 0, new LNLabel(label));
    return formPanel;
}
}
