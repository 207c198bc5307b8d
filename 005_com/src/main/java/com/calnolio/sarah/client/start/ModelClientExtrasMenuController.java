/*
 * Builds a new action list on every call, reading the session and the client configuration each
 * time. This means the password and automatic-login entries follow the current state. Two
 * separators split the menu into three groups: the user's own actions, the local settings, and the
 * admin client's start.
 */
package com.calnolio.sarah.client.start;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.menu.LNMenuController;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.config.SarahClientConfig;
import com.calnolio.sarah.client.favorite.FavoriteUserActions;
import com.calnolio.sarah.client.logback.LogBackConfigAction;
import com.calnolio.sarah.client.misc.SarahUserActions;
import com.calnolio.sarah.client.proxy.EditWebProxyUserAction;
import com.calnolio.sarah.client.speedtest.SpeedTestAction;
import com.calnolio.sarah.shared.SarahKeys;

/**
 * The client's menu of the logged-in user's own actions: the password (unless an external
 * authentication checks the user), the favourites, a backup of the database, the network speed test, the local
 * settings (web proxy, logging, shortcut, automatic login), and the start of the admin client.
 */
public class ModelClientExtrasMenuController implements LNMenuController {

    private final UIContext uiContext;

    public ModelClientExtrasMenuController(UIContext uiContext) {
        this.uiContext = uiContext;
    }

    @Override
    public UserActionList getUserActionList() {
        SarahAccessBridge accessBridge = SarahAccessBridge.getInstance();
        // The session's user decides whether the password change is offered: with external
        // authentication it is left out.
        boolean externalAuthentication = accessBridge.getVirtualSocket().readSessionInformation().getSessionUser().isExternalAuthentication();
        UserActionList list = new UserActionList();
        if (!externalAuthentication) {
            list.add(new SarahUserActions.ChangePasswordForCurrentUserAction(uiContext, accessBridge.getUser()));
        }
        list.add(new FavoriteUserActions.AddFavoriteUserAction(uiContext));
        list.add(new FavoriteUserActions.ShowFavoritesUserAction(uiContext));
        list.add(new SarahUserActions.BackupModelUserAction(uiContext));
        list.addSeparator();
        list.add(new SpeedTestAction(uiContext));
        list.add(new EditWebProxyUserAction(uiContext));
        // The logger configuration is passed as a supplier, so it is read from the client
        // configuration when the action needs it rather than when the menu is built.
        list.add(new LogBackConfigAction(uiContext, () -> SarahClientConfig.getSarahClientConfigInstance().getSlfLoggerConfig(),
                SarahKeys.DPSectionParams.ConfigLoggingDPSection.CLIENT_LABEL));
        list.add(new SarahUserActions.CreateShortcutsUserAction(uiContext, false));
        // The automatic-login entry appears only when the token provider reports that its token
        // can be disabled.
        if (SarahClientConfig.getSarahClientConfigInstance().tokenProvider().tokenCanBeDisabled()) {
            list.add(new SarahUserActions.SingleSignOnUserAction(uiContext));
        }
        list.addSeparator();
        // Starting the admin client always comes last, after the second separator.
        list.add(new SarahUserActions.StartSamUserAction(uiContext));
        return list;
    }
}
