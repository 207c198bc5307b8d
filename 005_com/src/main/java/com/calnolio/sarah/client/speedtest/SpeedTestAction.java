/*
 * Menu action that opens the speed test dialog against the HTTP host that the client's virtual
 * socket currently uses. The host text is parsed as a URL first, so a malformed host fails here
 * with IllegalStateException before any dialog appears.
 */
package com.calnolio.sarah.client.speedtest;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.useraction.ClientUserAction;

import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/**
 * Menu bar button to show the speed test dialog.
 */
public class SpeedTestAction extends ClientUserAction {

    public SpeedTestAction(UIContext uiContext) {
        super(uiContext, (Data) UIText.DE("Netzwerkgeschwindigkeit messen"));
    }

    @Override
    protected void doExecute(ActionEvent e) {
        URL addressUrl;
        try {
            addressUrl = new URL(SarahAccessBridge.getInstance().getVirtualSocket().getHttpHost().getURL());
        } catch (MalformedURLException ex) {
            throw new IllegalStateException(ex);
        }
        // Passes the URL's string form rather than the raw host text.
        SpeedTestDialogCreator.showDialog(addressUrl.toString(), getUIContext(), getName());
    }
}
