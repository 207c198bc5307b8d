package com.calnolio.sarah.shared.actor.notification;

import vellavel.com.calnolio.sarah.shared.actor.notification._ServerSessionActorApiProxy;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.annotation.ActorApiId;
import com.calnolio.actor.annotation.Command;
import com.calnolio.actor.annotation.OffEvent;
import com.calnolio.actor.annotation.OnEvent;
import com.calnolio.actor.annotation.Query;
import com.calnolio.actor.api.ActorApi;
import com.calnolio.actor.async.Promise;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;

import java.util.function.Consumer;

/**
 * Actor API of the server session actor.
 */
@ActorApiId( vendorId = 0x030B, classId = 0x142B)
@EnhancedBySuperJava
public interface ServerSessionActorApi extends ActorApi {

  /**
   * Event Id defined by the <code>@OnEvent</code> annotations of <code>addListener()</code>
   */
  int SERVER_SESSION_DATA_UPDATE_ID = 0x0f79;

  ActorAddress ACTOR_ADDRESS = ActorAddress.of(3962, 0);

  /**
   * Send notification of updated session data to server session actor
   * @param serverSessionDataNotificationEvent session data
   */
  @Query(1)
  Promise<Void> sendSessionDataNotification(ServerSessionDataNotificationEvent serverSessionDataNotificationEvent);

  /**
   * Requests the server session actor to keep the session alive.
   */
  @Command(2)
  Promise<Void> sendKeepSessionAliveRequest();

  /**
   * Adds a data update event listener.
   * @param consumer   Consumer notified when an event is received
   */
  @OnEvent(SERVER_SESSION_DATA_UPDATE_ID)
  Promise<Void> addListener(Consumer<ServerSessionDataNotificationEvent> consumer);

  /**
   * Removes data update event listener
   * @param consumer   Consumer to remove
   */
  @OffEvent(SERVER_SESSION_DATA_UPDATE_ID)
  Promise<Void> removeListener(Consumer<ServerSessionDataNotificationEvent> consumer);

  @GeneratedBySuperJava
  static ServerSessionActorApi of(ActorAddress address) {
    return ActorApi.getOrCreateApi(address, ServerSessionActorApi.class, _ServerSessionActorApiProxy::new);
  }

}
