/*
 * Holds remote stage alias names as string constants and cannot be instantiated.
 */
package com.calnolio.sarah.shared.actor;

public final class RemoteStageAlias {
    public static final String LNFOS = "LNFOS";

    private RemoteStageAlias() {
        throw new AssertionError("This class is not meant to be instantiated!");
    }
}
