/*
 * Maps one stored legacy authentication parameter, by its integer key, to the typed change
 * parameter object used in current change events. Kerberos and JAAS keys get their own parameter
 * classes, built from the stored value. Three keys become a generic string parameter that keeps
 * its key, and one key becomes a secret parameter. Any other key maps to null, which
 * AuthenticationChangeEventLegacyConverter treats as not convertible and drops.
 */
package com.calnolio.sarah.server.config.authentication.legacy;

import com.calnolio.changeevent.server.ChangeEventParameter;
import com.calnolio.changeevent.server.PersistentChangeEventParameter;
import com.calnolio.sarah.server.changeevent.parameter.AuthenticationJAASLoginModuleFileParameter;
import com.calnolio.sarah.server.changeevent.parameter.AuthenticationJAASLoginModuleParameter;
import com.calnolio.sarah.server.changeevent.parameter.AuthenticationJAASParameter;
import com.calnolio.sarah.server.changeevent.parameter.AuthenticationKerberosDomainParameter;
import com.calnolio.sarah.server.changeevent.parameter.AuthenticationKerberosKDCServerParameter;
import com.calnolio.sarah.server.changeevent.parameter.AuthenticationKerberosKeytabFileNameParameter;
import com.calnolio.sarah.server.changeevent.parameter.AuthenticationKerberosServicePrincipalParameter;
import com.calnolio.sarah.server.changeevent.parameter.SecretStringChangeParameter;
import com.calnolio.sarah.server.changeevent.parameter.StringChangeParameter;

import java.util.function.Function;

public class AuthenticationPersistentChangeEventParameterConverter implements Function<PersistentChangeEventParameter, ChangeEventParameter> {

    @Override
    public ChangeEventParameter apply(PersistentChangeEventParameter persistentChangeEventParameter) {
        // The eleven handled keys are the same eleven listed in
        // AuthenticationPersistentChangeEventLegacyPredicate, so every event matched there has at
        // least one parameter that converts here.
        switch(persistentChangeEventParameter.getKey()) {
            case 1056:
                return new AuthenticationKerberosDomainParameter(persistentChangeEventParameter.getValue());
            case 1057:
                return new AuthenticationKerberosKDCServerParameter(persistentChangeEventParameter.getValue());
            case 1058:
                return new AuthenticationKerberosServicePrincipalParameter(persistentChangeEventParameter.getValue());
            case 1059:
                return new AuthenticationKerberosKeytabFileNameParameter(persistentChangeEventParameter.getValue());
            case 1060:
                return new AuthenticationJAASLoginModuleParameter(persistentChangeEventParameter.getValue());
            case 1061:
                return new AuthenticationJAASParameter(persistentChangeEventParameter.getValue());
            case 1085:
                return new AuthenticationJAASLoginModuleFileParameter(persistentChangeEventParameter.getValue());
            // These three keys share one generic class, so the key is passed along to keep them
            // apart; for example, key 1090 with value v gives StringChangeParameter(1090, v).
            case 1089:
            case 1090:
            case 1092:
                return new StringChangeParameter(persistentChangeEventParameter.getKey(), persistentChangeEventParameter.getValue());
            // Only the key is passed for this secret parameter; the stored value is not handed to
            // the new object.
            case 1091:
                return new SecretStringChangeParameter(persistentChangeEventParameter.getKey());
            default:
                return null;
        }
    }

}
