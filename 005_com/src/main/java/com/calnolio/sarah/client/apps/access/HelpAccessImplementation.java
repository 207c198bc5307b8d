/*
 * Adapts the HelpAccess API to the help manager: it turns a help ID string into a HelpID and shows
 * that help in the UI context given at construction.
 */
package com.calnolio.sarah.client.apps.access;

import com.calnolio.api.help.HelpAccess;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.help.HelpManager;
import com.calnolio.lisa.ui.UIContext;

public final class HelpAccessImplementation implements HelpAccess {

    private final UIContext uiContext;

    HelpAccessImplementation(UIContext uiContext) {
        this.uiContext = uiContext;
    }

    @Override
    public void displayHelp(String helpID) {
        HelpManager.getInstance().showHelp(uiContext, HelpID.create(helpID));
    }

}
