/*
 * Declares an actor API with one query that takes a non-null string and answers asynchronously
 * with a string, plus a fixed actor address and a static factory that returns the API for a given
 * address.
 */
package com.calnolio.sarah.shared.actor.sample;

import vellavel.com.calnolio.sarah.shared.actor.sample._SampleActorApiProxy;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.annotation.ActorApiId;
import com.calnolio.actor.annotation.Query;
import com.calnolio.actor.api.ActorApi;
import com.calnolio.actor.async.Promise;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;

import org.jetbrains.annotations.NotNull;

@ActorApiId(vendorId = 779, classId = 5166)
@EnhancedBySuperJava
public interface SampleActorApi extends ActorApi {

    /**
     * The fixed address is built from a five-element int path, so of(ACTOR_ADDRESS) yields the API
     * bound to this actor.
     */
    ActorAddress ACTOR_ADDRESS = ActorAddress.of(
        new int[]{3890, 2, 7, 0, 6}
    );

    @Query(1)
    @NotNull Promise<String> lieToMe(@NotNull String input);

    @GeneratedBySuperJava
    static SampleActorApi of(ActorAddress address) {
        // The proxy constructor reference is handed to getOrCreateApi as the factory for the case
        // where an API object has to be created.
        return (SampleActorApi) ActorApi.getOrCreateApi(address, SampleActorApi.class, _SampleActorApiProxy::new);
    }
}
