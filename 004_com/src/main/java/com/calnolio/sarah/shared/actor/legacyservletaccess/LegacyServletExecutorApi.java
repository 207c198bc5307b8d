/*
 * Declares the actor interface for running a legacy servlet remotely. A caller gets a proxy with
 * of, passes an AccessRequestBeamable to executeServlet and receives a promise of a
 * ServletResponseBeamable.
 */
package com.calnolio.sarah.shared.actor.legacyservletaccess;

import vellavel.com.calnolio.sarah.shared.actor.legacyservletaccess._LegacyServletExecutorApiProxy;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.annotation.ActorApiId;
import com.calnolio.actor.annotation.Query;
import com.calnolio.actor.api.ActorApi;
import com.calnolio.actor.async.Promise;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;

import org.jetbrains.annotations.NotNull;

/**
 * Actor API to access legacy servlets.
 */
@ActorApiId( vendorId = 0x030B, classId = 0x142D)
@EnhancedBySuperJava
public interface LegacyServletExecutorApi extends ActorApi {

  /**
   * Name-based address that callers can hand to of to reach the executor actor.
   */
  ActorAddress ACTOR_ADDRESS = ActorAddress.of("LegacyServletExecutor");

  /**
   * Executes a given servlet
   * @param accessRequest servlet access description
   * @return servlet response
   */
  @Query(1)
  @NotNull
  Promise<ServletResponseBeamable> executeServlet(@NotNull AccessRequestBeamable accessRequest);

  @GeneratedBySuperJava
  static LegacyServletExecutorApi of(ActorAddress address) {
    // Passes _LegacyServletExecutorApiProxy's constructor as the factory that getOrCreateApi uses
    // to build a proxy for this address and interface.
    return ActorApi.getOrCreateApi(address, LegacyServletExecutorApi.class,  _LegacyServletExecutorApiProxy::new);
  }

}
