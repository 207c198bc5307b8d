/*
 * Builds the "/auth/" path for an external authentication type by appending the type's id.
 */
package com.calnolio.sarah.server.config.authentication;

import com.calnolio.sarah.shared.misc.ExternalAuthenticationType;

public final class AuthenticationUtil {

    private AuthenticationUtil() {
    }

    static String buildAuthPath(ExternalAuthenticationType authenticationType) {
        return "/auth/" + authenticationType.getId();
    }
}
