/*
 * Rewrites a stored legacy change event so that its authentication settings travel as one grouped
 * parameter. Each stored parameter is passed through the injected converter, and those it maps to
 * a non-null value are wrapped in a single AuthenticationDataChangeParameter, which is turned back
 * into persistent form. The new event keeps every header field of the input. Its parameter list
 * holds the grouped parameter, preceded by the first key-1055 parameter when the input has one.
 */
package com.calnolio.sarah.server.config.authentication.legacy;

import com.calnolio.changeevent.server.ChangeEventParameter;
import com.calnolio.changeevent.server.PersistentChangeEvent;
import com.calnolio.changeevent.server.PersistentChangeEventParameter;
import com.calnolio.sarah.server.changeevent.parameter.AuthenticationDataChangeParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class AuthenticationChangeEventLegacyConverter implements Function<PersistentChangeEvent, PersistentChangeEvent> {

    private final Function<PersistentChangeEventParameter, ChangeEventParameter> parameterConverter;

    /**
     * The converter must return null for keys it does not handle, because that null is what drops
     * a parameter from the grouped result.
     */
    public static AuthenticationChangeEventLegacyConverter of(@NotNull Function<PersistentChangeEventParameter, ChangeEventParameter> parameterConverter) {
        return new AuthenticationChangeEventLegacyConverter(parameterConverter);
    }

    private AuthenticationChangeEventLegacyConverter(Function<PersistentChangeEventParameter, ChangeEventParameter> parameterConverter) {
        this.parameterConverter = parameterConverter;
    }

    @Override
    public PersistentChangeEvent apply(PersistentChangeEvent pce) {
        // isConvertible runs the converter once to test each parameter and map runs it again, so
        // the converter must give the same answer both times for a given parameter.
        List<ChangeEventParameter> parameters =
                pce
                        .getParameters()
                        .stream()
                        .filter(this::isConvertible)
                        .map(parameterConverter)
                        .collect(Collectors.toList());

        List<PersistentChangeEventParameter> newParameters = new ArrayList<>();
        // the parameter with key 1055 is carried over unchanged, if present
        pce.getParameters().stream().filter(p -> p.getKey() == 1055).findFirst().ifPresent(newParameters::add);
        // This is added even when no parameter converted, in which case the group is built from an
        // empty list.
        newParameters.add(AuthenticationDataChangeParameter.of(parameters).toPersistent());

        return new PersistentChangeEvent(pce.getChangeEventID(), pce.getOwnerOID(), pce.getTimestamp(), pce.getUserOID(),
                pce.getCategoryID(), pce.getContextOID(), pce.getActionID(), newParameters, false);

    }

    private boolean isConvertible(PersistentChangeEventParameter persistentChangeEventParameter) {
        return parameterConverter.apply(persistentChangeEventParameter) != null;
    }

}
