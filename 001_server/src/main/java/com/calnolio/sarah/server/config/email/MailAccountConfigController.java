/*
 * Compares the mail account settings held here with an older set and turns each difference into a
 * system change event for one system id. getDifferenceComparedTo checks activation first, then
 * host, port, sender and the authentication flag, and only while authentication is required also
 * the user name, password and STARTTLS flag. Each difference becomes one event through
 * createChangeEvent, and the events keep the order in which the settings are checked.
 */
package com.calnolio.sarah.server.config.email;

import com.calnolio.changeevent.database.model.parameter.LoginNameParameter;
import com.calnolio.changeevent.server.ChangeEventParameter;
import com.calnolio.sarah.server.changeevent.SystemChangeEventInfo;
import com.calnolio.sarah.server.changeevent.parameter.MailFromParameter;
import com.calnolio.sarah.server.changeevent.parameter.NeedsAuthenticationParameter;
import com.calnolio.sarah.server.changeevent.parameter.PortParameter;
import com.calnolio.sarah.server.changeevent.parameter.SMTPServerParameter;
import com.calnolio.sarah.server.changeevent.parameter.SendMailParameter;
import com.calnolio.sarah.server.changeevent.parameter.UseStartTLSParameter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ln.base_util.Util;
import ln.mail.MailAccountConfig;

public class MailAccountConfigController {

    /**
     * The newer state; its values, not those of the older config, go into the event parameters.
     */
    private final MailAccountConfig config;
    private final long systemId;

    public MailAccountConfigController(MailAccountConfig config, long systemId) {
        this.config = config;
        this.systemId = systemId;
    }

    /**
     * Returns an empty list when nothing differs; oldConfig must not be null, since its getters
     * are called directly.
     */
    public List<SystemChangeEventInfo> getDifferenceComparedTo(MailAccountConfig oldConfig) {
        List<SystemChangeEventInfo> eventInfos = new ArrayList<>();

        if (oldConfig.isActivated() != config.isActivated()) {
            eventInfos.add(
                createChangeEvent(
                    1007,
                    Collections.singletonList(new SendMailParameter(config.isActivated()))));

            // After a switch to deactivated, only that one event is returned: an older active
            // config with host a and a new inactive one with host b yield a single event and no
            // host event.
            if (config.isActivated() == false) {
                return eventInfos;
            }
        }

        if (!Util.equals(oldConfig.getHost(), config.getHost())) {
            eventInfos.add(
                createChangeEvent(
                    1007,
                    Collections.singletonList(new SMTPServerParameter(config.getHost()))));
        }
        if (!Util.equals(oldConfig.getPort(), config.getPort())) {
            eventInfos.add(
                createChangeEvent(
                    1007,
                    Collections.singletonList(new PortParameter(config.getPort()))));
        }
        if (!Util.equals(oldConfig.getFrom(), config.getFrom())) {
            eventInfos.add(
                createChangeEvent(
                    1007,
                    Collections.singletonList(new MailFromParameter(config.getFrom()))));
        }
        if (oldConfig.isNeedsAuthentication() != config.isNeedsAuthentication()) {
            eventInfos.add(
                createChangeEvent(
                    1007,
                    Collections.singletonList(
                        new NeedsAuthenticationParameter(config.isNeedsAuthentication()))));
        }

        // Credential and STARTTLS differences count only while the new config requires
        // authentication; if authentication was just switched off, only the flag event above is
        // reported.
        if (config.isNeedsAuthentication()) {
            if (!Util.equals(
                oldConfig.getAuthenticationUserName(), config.getAuthenticationUserName())) {
                eventInfos.add(
                    createChangeEvent(
                        1007,
                        Collections.singletonList(
                            new LoginNameParameter(
                                config.getAuthenticationUserName()))));
            }
            if (!Util.equals(
                oldConfig.getAuthenticationPassword(), config.getAuthenticationPassword())) {
                // A password change gets action 1004 and no parameters, so the password value
                // itself never enters the event.
                eventInfos.add(
                    createChangeEvent(1004, Collections.emptyList()));
            }
            if (oldConfig.isUseStartTLS() != config.isUseStartTLS()) {
                eventInfos.add(
                    createChangeEvent(
                        1007,
                        Collections.singletonList(new UseStartTLSParameter(config.isUseStartTLS()))));
            }
        }

        return eventInfos;
    }

    /**
     * Every event carries this controller's system id and the same fixed second and third values;
     * only the action and the parameters vary.
     */
    private SystemChangeEventInfo createChangeEvent(
        int action, Collection<ChangeEventParameter> parameters) {
        return new SystemChangeEventInfo(
            systemId,
            (short) 22,
            -4L,
            action,
            parameters);
    }
}
