/*
 * Builds actor addresses for the dependency management actor of a plan. The address path comes
 * from the plan id. A remote stage alias is attached only when one is given, so the one-argument
 * overload yields an address without an alias.
 */
package com.calnolio.sarah.shared.actor;

import com.calnolio.actor.ActorAddress;
import com.calnolio.fi_dependency.DependencyManagementActorApi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DependencyManagementActorAddressCreator {
    private DependencyManagementActorAddressCreator() {
        // Throwing here also blocks instantiation through reflection.
        throw new AssertionError("This class is not meant to be instantiated!");
    }

    @NotNull
    public static ActorAddress create(@NotNull final String planId) {
        return create(planId, null);
    }

    @NotNull
    public static ActorAddress create(@NotNull final String planId, @Nullable final String remoteStageAlias) {
        final ActorAddress actorAddress = ActorAddress.of(DependencyManagementActorApi.ADDRESS.pathOf(planId));
        return remoteStageAlias == null ? actorAddress : actorAddress.withRemoteStageAlias(remoteStageAlias);
    }
}
