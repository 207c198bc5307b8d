/*
 * Actor API for the client notification receiver, with a fixed actor address and a factory that
 * gets or creates the API for an address through ActorApi.getOrCreateApi, backed by the generated
 * proxy.
 */
package com.calnolio.sarah.client.actor.notification.api;

import evtator.com.calnolio.sarah.client.actor.notification.api._ClientMessageNotificationReceiverApiProxy;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.annotation.ActorApiId;
import com.calnolio.actor.api.ActorApi;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;

@EnhancedBySuperJava
@ActorApiId(vendorId = 779, classId = 5164)
public interface ClientMessageNotificationReceiverApi extends ActorApi {

    /**
     * ClientMessageNotificationReceiver registers itself under this constant, whatever address its
     * constructor receives.
     */
    ActorAddress ACTOR_ADDRESS = ActorAddress.of(new int[]{2, 3, 1, 0});

    @GeneratedBySuperJava
    static ClientMessageNotificationReceiverApi of(ActorAddress address) {
        return ActorApi.getOrCreateApi(address, ClientMessageNotificationReceiverApi.class,
                _ClientMessageNotificationReceiverApiProxy::new);
    }

}
