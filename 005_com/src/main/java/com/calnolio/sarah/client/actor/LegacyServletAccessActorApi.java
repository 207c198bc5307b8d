/*
 * Declares the fixed actor address of the legacy servlet access actor.
 */
package com.calnolio.sarah.client.actor;

import com.calnolio.actor.ActorAddress;

public interface LegacyServletAccessActorApi {
	ActorAddress ACTOR_ADDRESS = ActorAddress.of("LegacyServletAccessActor");
}
