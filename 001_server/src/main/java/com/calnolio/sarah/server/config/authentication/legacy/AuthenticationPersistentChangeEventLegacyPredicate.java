/*
 * Selects stored change events that still use the legacy authentication layout: the owner OID must
 * be -8 and at least one parameter must carry a key from the fixed set. An event with no
 * parameters never matches.
 */
package com.calnolio.sarah.server.config.authentication.legacy;

import com.calnolio.changeevent.server.PersistentChangeEvent;
import com.calnolio.changeevent.server.PersistentChangeEventParameter;

import java.util.Set;
import java.util.function.Predicate;

public class AuthenticationPersistentChangeEventLegacyPredicate implements Predicate<PersistentChangeEvent> {

    // keys of the legacy authentication parameters
    private final Set<Integer> parameterKeys = Set.of(
            1057,1056,1058,1059,1060,1085,1061,1089,1090,1092,1091
    );

    private AuthenticationPersistentChangeEventLegacyPredicate() {

    }

    public static AuthenticationPersistentChangeEventLegacyPredicate of() {
        return new AuthenticationPersistentChangeEventLegacyPredicate();
    }

    @Override
    public boolean test(PersistentChangeEvent persistentChangeEvent) {
        // The owner check runs first, so parameters are only scanned for events owned by -8.
        return
                persistentChangeEvent.getOwnerOID() == -8
                        && persistentChangeEvent.getParameters().stream().anyMatch( p -> parameterKeys.contains(p.getKey()));
    }

}
