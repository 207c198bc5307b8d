/*
 * Per-database hub for change notifications. Model events are queued and deduplicated per
 * DatabaseAccess, then handed to the ModelListeners of each event's NotificationKey when
 * dispatchModelEvents is called. Commit or abort then discards leftovers and informs the access's
 * EventCallback. Client events are merged per thread and sent to every CalnoLioClientSession of
 * this model key on commit, or dropped on abort. Listener registration uses the instance lock; the
 * per-access maps are synchronized collections.
 */
package com.calnolio.sarah.database.modelaccess;

import com.calnolio.identifiable.database.model.AbstractModelRoot;
import com.calnolio.identifiable.database.notification.ModelEvent;
import com.calnolio.identifiable.server.modelaccess.EventCallback;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.sarah.database.notification.ModelListener;
import com.calnolio.sarah.server.modelaccess.BlockingEventCallback;
import com.calnolio.sarah.server.session.DatabaseUserSession;
import com.calnolio.sarah.server.session.CalnoLioClientSession;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.shared.notification.ClientNotificationEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.event.EventListenerList;

import ln.imdb.DatabaseAccess;
import ln.imdb.string.ModelKey;

import org.eclipse.collections.impl.factory.Lists;
import org.eclipse.collections.impl.factory.Maps;
import org.eclipse.collections.impl.factory.Sets;
import org.jetbrains.annotations.NotNull;

/**
 * Collects model events per DatabaseAccess and dispatches them to the registered model listeners;
 * client notification events are buffered per thread and sent to the client sessions on commit.
 */
public class NotificationHandler
{
   /**
    * Picks the handler by the model key of the current DatabaseAccess.
    */
   public static NotificationHandler current()
   {
      return getInstance(DatabaseAccess.current().getModelKey());
   }

   public static NotificationHandler getInstance(ModelKey modelKey)
   {
      return SarahDatabaseAccessExecutionHandler.instance().getNotificationHandler(modelKey);
   }

   private ModelKey modelKey;
   /**
    * Plain map, only touched inside synchronized methods of this class.
    */
   private final Map<NotificationKey, EventListenerList> listenersByKey = Maps.mutable.empty();
   private final Map<DatabaseAccess, EventCallback> callbacks = Collections.synchronizedMap(Maps.mutable.empty());
   private final Set<Class<?>> disabledEventTypes = Collections.synchronizedSet(Sets.mutable.empty());
   /**
    * Events in scheduling order per access; pendingEventSets holds the same events as a set for
    * the duplicate check.
    */
   private final Map<DatabaseAccess, List<ModelEvent>> scheduledEvents = Collections.synchronizedMap(Maps.mutable.empty());
   private final Map<DatabaseAccess, Set<ModelEvent>> pendingEventSets = Collections.synchronizedMap(Maps.mutable.empty());
   /**
    * Per thread, not per access: a thread's client events stay buffered until its next commit or
    * abort clears them.
    */
   private final ThreadLocal<ClientNotificationBuffer> clientEventBuffer = ThreadLocal.withInitial(() -> new ClientNotificationBuffer());

   NotificationHandler(ModelKey modelKey)
   {
      setModelKey(modelKey);
   }

   public synchronized void addModelListener(NotificationKey key, ModelListener listener)
   {
      listenersByKey.compute(key, (k, v) -> {
         EventListenerList listeners = v;
         if (listeners == null)
         {
            listeners = new EventListenerList();
         }
         listeners.add(ModelListener.class, listener);
         return listeners;
      });
   }

   public synchronized void removeForAllNotificationKeys(ModelListener listener)
   {
      // Keys are collected and removed after the loop so the entry set is not modified while it is
      // iterated; keys whose list becomes empty are dropped.
      Set<NotificationKey> keysToRemove = new HashSet<>();
      for (Map.Entry<NotificationKey, EventListenerList> entry : listenersByKey.entrySet())
      {
         EventListenerList listeners = entry.getValue();
         listeners.remove(ModelListener.class, listener);
         if (listeners.getListenerCount() == 0)
         {
            keysToRemove.add(entry.getKey());
         }
      }
      listenersByKey.keySet().removeAll(keysToRemove);
   }

   public synchronized void removeModelListener(NotificationKey key, ModelListener listener)
   {
      // Returning null from compute removes the key, so a key disappears with its last listener,
      // and an unknown key stays absent.
      listenersByKey.compute(key, (k, v) -> {
      EventListenerList list = v;
      if (list != null)

         {
            list.remove(ModelListener.class, listener);
            if (list.getListenerCount() == 0)
            {
               list = null;
            }
         }
      return list;
      });
   }

   /*
    * Queues the ModelEvent for the current DatabaseAccess, unless its type is disabled or an equal event
    * is already queued.
    */
   public void schedule(ModelEvent modelEvent)
   {
      DatabaseAccess databaseAccess = DatabaseAccess.current();
      // The set entry is created before the disabled-type check. Even a disabled event therefore
      // leaves an entry for this access, which dispatchModelEvents treats as an added event if
      // this happens during dispatch.
      Set<ModelEvent> set = pendingEventSets.computeIfAbsent(databaseAccess, key -> Collections.synchronizedSet(Sets.mutable.empty()));

      // Exact class match: a subclass of a disabled type is still queued.
      if (disabledEventTypes.contains(modelEvent.getClass()))
      {
         return;
      }

      // Duplicates rely on ModelEvent equality; for example, scheduling A, B, A leaves the list as
      // [A, B] in first-seen order.
      if (!set.add(modelEvent))
      {
         return;
      }

      scheduledEvents.computeIfAbsent(databaseAccess, key -> Collections.synchronizedList(Lists.mutable.empty()))
            .add(modelEvent);
   }

   /*
    * Event is sent to all clients. Client notification has nothing to do with the current DatabaseAccess, so we don't
    * join client notifications to their DatabaseAccess instance like screen notification.
    *
    */
   public void schedule(ClientNotificationEvent event)
   {
      // Buffered on the calling thread until onAccessCommitted sends it or onAccessAborted drops
      // it.
      clientEventBuffer.get().mergeOrAdd(event);
   }

   /**
    * Associate the specified DatabaseAccess with a specified EventCallback.
    * 
    * @param databaseAccess whose transaction will be registered for events.
    *
    * @param callback the EventCallback that will be notified at the end of the transaction.
    */
   public void setEventCallback(DatabaseAccess databaseAccess, EventCallback callback)
   {
      // A null callback never throws. Replacing an existing callback with a non-null one throws,
      // with the new one already stored by put.
      EventCallback oldValue = callbacks.put(databaseAccess, callback);
      if (oldValue != null && callback != null)
      {
         throw new IllegalArgumentException("EventCallback already set!!");
      }
   }

   /**
    * Do not enqueue the specified type of ModelEvent.
    * 
    * @param clsModelEventType the ModelEvent class to ignore
    */
   public void disableModelEventType(Class<?> clsModelEventType)
   {
      disabledEventTypes.add(clsModelEventType);
   }

   /**
    * Enqueue all types of ModelEvent.
    */
   public void enableEvents()
   {
      disabledEventTypes.clear();
   }

   void setModelKey(ModelKey modelKey)
   {
      this.modelKey = modelKey;
   }

   void dispatchModelEvents(DatabaseAccess databaseAccess)
   {
      AbstractModelRoot root = (AbstractModelRoot) databaseAccess.getRoot();

      // An access without a registered callback gets a new BlockingEventCallback, which stays
      // stored until removeEventCallback.
      EventCallback callback = callbacks.computeIfAbsent(databaseAccess, key -> new BlockingEventCallback());
      // Both queues are detached before listeners run, so anything a listener schedules lands in
      // fresh entries, which the check at the end rejects.
      pendingEventSets.remove(databaseAccess);
      List<ModelEvent> scheduled = scheduledEvents.remove(databaseAccess);
      if (scheduled != null)
      {
         for (ModelEvent event : scheduled)
         {
            if (!event.checkIsObsolete(root))
            {
               // getListeners returns a new array, so listeners registered or removed during
               // dispatch do not affect this loop; a key with no list yields null and the event is
               // skipped.
               ModelListener[] modelListeners = listenersFor(event);
               for (int i = 0; modelListeners != null && i < modelListeners.length; i++)
               {
                  ModelListener modelListener = modelListeners[i];
                  event.setEventCallback(callback);
                  try
                  {
                     modelListener.modelChanged(event);
                  }
                  catch (RuntimeException e)
                  {
                     // The first failing listener stops dispatch of all remaining events, and the
                     // exception names that listener.
                     throw new IllegalStateException("error while processing model events for " + modelListener.getModelListenerName(), e);
                  }
               }
            }
         }
      }

      // Checked per access only: events scheduled meanwhile under another access do not trip this.
      if (scheduledEvents.containsKey(databaseAccess) || pendingEventSets.containsKey(databaseAccess))
      {
         throw new IllegalStateException("do not add model events while processing model events");
      }
   }

   private void notifyClientSessions()
   {
      try
      {
         // Each event goes to every CalnoLioClientSession of this model key; other session types
         // are skipped.
         clientEventBuffer.get().forEachEvent(event -> {
            // The session list is fetched anew for every buffered event, and events go out in the
            // order they were first buffered.
            Iterator<DatabaseUserSession> sessions = SessionManager.instance().getAllDatabaseUserSessions(modelKey);
            while (sessions.hasNext())
            {
               DatabaseUserSession clientSession = sessions.next();
               if (clientSession instanceof CalnoLioClientSession)
               {
                  ((CalnoLioClientSession) clientSession).notifyClient(event);
               }
            }
         });
      }
      finally
      {
         // Cleared even if a session throws, so the thread starts its next access with an empty
         // buffer.
         clientEventBuffer.remove();
      }
   }

   void removeEventCallback(DatabaseAccess databaseAccessContext)
   {
      callbacks.remove(databaseAccessContext);
   }

   /**
    * Leftover queued model events are discarded rather than dispatched, and client events go out
    * before the callback hears of the commit. The callback stays registered until
    * removeEventCallback.
    */
   void onAccessCommitted(DatabaseAccess databaseAccessContext)
   {
      scheduledEvents.remove(databaseAccessContext);
      pendingEventSets.remove(databaseAccessContext);
      notifyClientSessions();
      EventCallback callback = callbacks.get(databaseAccessContext);
      if (callback != null)
      {
         callback.databaseAccessCommitted();
      }
   }

   void onAccessAborted(DatabaseAccess access)
   {
      // Same cleanup as commit, but client events are dropped unsent.
      scheduledEvents.remove(access);
      pendingEventSets.remove(access);
      // Clear up any ClientNotificationEvents which get schedule in situations where access is then aborted.
      clientEventBuffer.remove();
      EventCallback callback = callbacks.get(access);
      if (callback != null)
      {
         callback.databaseAccessAborted();
      }
   }

   synchronized String describe()
   {
      // Total events across all accesses; for example, lists of 2 and 3 events report 5 events for
      // 2 accesses.
      int numberOfScheduledModelEvents = scheduledEvents.values().stream().map(List::size).reduce(0, Integer::sum);

      // The client event count covers only the calling thread's buffer, which is created empty if
      // the thread has none.
      return "NotificationHandler for database " + modelKey + ":\n" +
            " - " + numberOfScheduledModelEvents + " ModelEvent(s) for " + scheduledEvents.size() + " DatabaseAccess(es)\n" +
            " - " + clientEventBuffer.get().size() + " ClientNotificationEvent(s)\n" +
            " - " + callbacks.size() + " EventCallback(s)\n" +
            " - " + listenersByKey.size() + " EventListenerList(s)\n\n";
   }

   /**
    * Returns null when no listener is registered for the event's key.
    */
   private synchronized ModelListener[] listenersFor(ModelEvent modelEvent)
   {
      NotificationKey notificationKey = modelEvent.getNotificationKey();
      EventListenerList listenerList = listenersByKey.get(notificationKey);
      return listenerList == null ? null : listenerList.getListeners(ModelListener.class);
   }

   /**
    * Holds one thread's client events; it is not synchronized, as only its owning thread reaches
    * it through the ThreadLocal.
    */
   private static class ClientNotificationBuffer
   {
      private @NotNull final List<ClientNotificationEvent> events = new ArrayList<>();

      private void mergeOrAdd(ClientNotificationEvent event)
      {
         boolean merged = false;
         // The first buffered event whose merge accepts the new one absorbs it. For example, with
         // [X, Y], if X rejects Z and Y accepts it, the buffer stays [X, Y].
         for (ClientNotificationEvent e : events)
         {
            if (e.merge(event))
            {
               merged = true;
               break;
            }
         }
         if (!merged)
         {
            events.add(event);
         }
      }

      private int size()
      {
         return events.size();
      }

      private void forEachEvent(Consumer<? super ClientNotificationEvent> action)
      {
         Objects.requireNonNull(action);

         for (ClientNotificationEvent e : events)
         {
            action.accept(e);
         }
      }
   }
}
