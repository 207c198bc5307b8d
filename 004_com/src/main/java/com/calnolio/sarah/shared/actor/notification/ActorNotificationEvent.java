package com.calnolio.sarah.shared.actor.notification;

import com.calnolio.base.scotty.Beamable;

/**
 * <String>Interface used for notifications from server actors. Handled by Consumer registered the actor using <code>addListener</code>.</String>
 */
public interface ActorNotificationEvent extends Beamable {
}
