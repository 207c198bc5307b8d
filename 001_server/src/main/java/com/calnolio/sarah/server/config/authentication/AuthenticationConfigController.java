package com.calnolio.sarah.server.config.authentication;

import com.calnolio.changeevent.server.ChangeEventParameter;
import com.calnolio.sarah.server.changeevent.SystemChangeEventInfo;
import com.calnolio.sarah.server.changeevent.parameter.AuthenticationTypeParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Facade to deal with the {@link ExternalAuthenticationConfig} of an {@link AuthenticationConfig}.
 */
public class AuthenticationConfigController {

    @NotNull
    private final AuthenticationConfig config;
    private final long changeEventId;

    public AuthenticationConfigController(@NotNull AuthenticationConfig config, long changeEventId) {
        this.config = config;
        this.changeEventId = changeEventId;
    }

    /**
     * Calculates the authentication changes between the currently saved config and the newly given one.
     * <p>
     * If the current `external authentication system` is `null`, then just the activation change is calculated. Otherwise,
     * it goes deeper into which external authentication changes are different and creates a new list of {@link SystemChangeEventInfo}
     * for each difference.
     * </p>
     *
     * @param config newly set authentication configurations.
     * @return list change event infos or {@code empty} if no changes are given.
     */
    @NotNull
    public List<SystemChangeEventInfo> getDifferenceComparedTo(@NotNull AuthenticationConfig config) {
        // The parameter config shadows the field: this.config is the saved state and config is the
        // new one.
        List<SystemChangeEventInfo> changeInfos = new ArrayList<>();
        final ExternalAuthenticationConfig thisExtAuthConfig = this.config.getExternalAuthenticationConfig();
        final ExternalAuthenticationConfig thatExtAuthConfig = config.getExternalAuthenticationConfig();
        // Activation event: name id 1053 when the saved config has external authentication on,
        // 1054 when it is off.
        if (this.config.useExternalAuthentication() != config.useExternalAuthentication()) {
            int nameId =
                    this.config.useExternalAuthentication() ? 1053 : 1054;
            changeInfos.add(new SystemChangeEventInfo(changeEventId, (short) 22, -8L, nameId, Collections.emptyList()));
        }

        // Without a saved external config, the new config's external settings are never compared.
        if (thisExtAuthConfig == null) return changeInfos;

        // A missing new external config counts as a type change, and the event carries the saved
        // type, not the new one.
        if (thatExtAuthConfig == null || thatExtAuthConfig.getType() != thisExtAuthConfig.getType()) {
            ChangeEventParameter param = new AuthenticationTypeParameter(thisExtAuthConfig.getType().toString());
            changeInfos.add(new SystemChangeEventInfo(changeEventId, (short) 22, -8L,
                    1007, Collections.singleton(param)));
        }
        // The new external config may be null here.
        List<SystemChangeEventInfo> changes = thisExtAuthConfig.calculateChanges(thatExtAuthConfig, changeEventId);
        changeInfos.addAll(changes);

        return changeInfos;
    }
}
