/*
 * Singleton bridge that lets code depending only on the NotificationHandlerDelegate interface
 * queue model events on the NotificationHandler of the current DatabaseAccess.
 */
package com.calnolio.sarah.database.modelaccess;

import com.calnolio.identifiable.database.model.util.NotificationHandlerDelegate;
import com.calnolio.identifiable.database.notification.ModelEvent;

import org.jetbrains.annotations.NotNull;

public final class NotificationHandlerDelegateImpl implements NotificationHandlerDelegate
{
   private static final NotificationHandlerDelegate INSTANCE = new NotificationHandlerDelegateImpl();

   public static NotificationHandlerDelegate getInstance()
   {
      return INSTANCE;
   }

   private NotificationHandlerDelegateImpl()
   {
   }

   @Override
   public void schedule(@NotNull ModelEvent modelEvent)
   {
      // The handler is resolved on every call, so events follow whichever database access is
      // current.
      com.calnolio.sarah.database.modelaccess.NotificationHandler.current().schedule(modelEvent);
   }
}
