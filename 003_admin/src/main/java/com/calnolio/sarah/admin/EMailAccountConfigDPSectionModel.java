/*
 * Holds the mail account settings as key/value entries for EMailAccountConfigDPSection. loadData
 * reads a MailAccountConfig from the server info under "eMailAccountConfig" and spreads it over
 * the keys. doCommitChanges rebuilds a MailAccountConfig from those keys and writes it back under
 * the same name. Activation, deactivation, locking and abort do nothing here.
 */
package com.calnolio.sarah.admin;

import com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.lisa.util.NaturalFormattedNumber;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;

import java.security.AccessController;
import java.security.PrivilegedAction;

import ln.base_data.exception.LNException;
import ln.base_data.text.Password;
import ln.base_data.text.Text;
import ln.imdb.util.LockingException;
import ln.mail.MailAccountConfig;

/**
 * Model for EMailAccountConfigDPSection.
 */
public class EMailAccountConfigDPSectionModel extends AbstractDPSectionModel {

    /**
     * Package-private so the section binds its widgets with these same constants; the strings are
     * used as given and must stay identical in both places.
     */
    static final String ACTIVATED_KEY = "Activated";
    static final String HOST_KEY = "host";
    static final String PORT_KEY = "port";
    static final String SENDER_KEY = "Sender";
    static final String NEEDS_AUTHENTICATION_KEY = "needsAuthentification";
    static final String AUTHENTICATION_USER_NAME_KEY = "authentificationUserName";
    static final String AUTHENTICATION_PASSWORD_KEY = "authentificationPassword";
    static final String AUTHENTICATION_USE_START_TLS_KEY = "authentificationUseStartTls";

    @Override
    public void activate() {}

    @Override
    public void deactivate() {}

    @Override
    public void loadData() throws LoadDataException {
        MailAccountConfig config = (MailAccountConfig) accessBridge().getVirtualSocket().getServerInfo("eMailAccountConfig");
        set(ACTIVATED_KEY, config.isActivated());
        set(HOST_KEY, config.getHost());
        set(PORT_KEY, new NaturalFormattedNumber(config.getPort(), false));
        set(SENDER_KEY, config.getFrom());
        set(NEEDS_AUTHENTICATION_KEY, config.isNeedsAuthentication());
        set(AUTHENTICATION_USER_NAME_KEY, config.getAuthenticationUserName());
        set(AUTHENTICATION_PASSWORD_KEY, Password.valueOf(config.getAuthenticationPassword()));
        // Without authentication, TLS is always shown as enabled, the same value the section
        // writes when authentication is switched off.
        boolean useStartTLS = config.isUseStartTLS();
        if (!config.isNeedsAuthentication()) {
            useStartTLS = true;
        }
        set(AUTHENTICATION_USE_START_TLS_KEY, useStartTLS);
        // Clearing the changed flag keeps the values just loaded from counting as user edits.
        propHasChanged().set(false);
    }

    @Override
    public void lockPanelData() throws LockingException {}

    @Override
    protected boolean doCommitChanges() {
        try {
            // The casts rely on each key holding the type that loadData and the bound widgets put
            // there.
            MailAccountConfig config = new MailAccountConfig(
                    (Boolean) get(ACTIVATED_KEY),
                    (String) get(HOST_KEY),
                    ((NaturalFormattedNumber) get(PORT_KEY)).intValue(),
                    (String) get(SENDER_KEY),
                    (Boolean) get(NEEDS_AUTHENTICATION_KEY),
                    (String) get(AUTHENTICATION_USER_NAME_KEY),
                    (Password) get(AUTHENTICATION_PASSWORD_KEY),
                    (Boolean) get(AUTHENTICATION_USE_START_TLS_KEY)
            );
            accessBridge().getVirtualSocket().setServerInfo("eMailAccountConfig", config);
            return true;
        } catch (ServerAccessException e) {
            // On a server error the message is shown and false is returned, so the commit does not
            // succeed.
            LNOptionPane.showErrorMessage(context.getXWindow(), Text.NIL,
                    LNException.getMessageDataFrom(e));
            return false;
        }
    }

    @Override
    protected void doAbortChanges() {}

    private static SarahAccessBridge accessBridge() {
        // Fetches the shared access bridge inside a privileged action.
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }
}
