/*
 * Gives callers a ClientMessageNotificationReceiverApi bound to one actor address. It declares no
 * members beyond its constructor, which passes the address to AbstractActorApiProxy.
 */
package evtator.com.calnolio.sarah.client.actor.notification.api;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.underthehood.AbstractActorApiProxy;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.sarah.client.actor.notification.api.ClientMessageNotificationReceiverApi;

@GeneratedBySuperJava
public final class _ClientMessageNotificationReceiverApiProxy extends AbstractActorApiProxy implements ClientMessageNotificationReceiverApi {
	public _ClientMessageNotificationReceiverApiProxy(final ActorAddress actorAddress) {
		super(actorAddress);
	}
}
