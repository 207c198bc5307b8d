/*
 * Adds model listening to the tree generator without losing changes that happen while the tree is
 * first built. On a read where the generator is not yet listening, a temporary
 * BufferingModelListener first subscribes to the same keys and records every event. After the
 * subclass builds the model, the real listeners are added, and only then is the temporary listener
 * removed and its recorded events replayed to this generator. Once listening is set, later reads
 * skip the buffering. destroy unsubscribes the keys and clears the flag.
 */
package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.notification.ModelEvent;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.modelaccess.NotificationHandler;
import com.calnolio.sarah.database.notification.ModelListener;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides convenience methods for {@link AbstractTreeDataModelGenerator}, see
 * {@link AbstractModelAccessDMG} for details.
 */
public abstract class AbstractTreeMADMG<T extends TreeDataModel> extends AbstractTreeDataModelGenerator<T>
        implements ModelListener {

  /**
   * True once the real listeners are added; it decides whether a read needs the temporary buffer.
   */
  private boolean listening = false;

  /**
   * Clients should implement {@link #createTreeDataModel()}.
   * The listeners for the keys of {@link #getNotificationKeys()} are added after the first read and get removed on
   * {@link #destroy()}.
   * <p>
   * Initial model changes (that occur while the model is created) are buffered and get flushed when all keys are
   * subscribed.
   */
  @Override
  public T executeReadingDataModel(@NotNull DataModelGeneratorParameter dataModelGeneratorParameter)
          throws ServerAccessException {
    // No buffer is created when already listening, so later reads cost no extra subscriptions.
    BufferingModelListener temporaryListener = listening ?
            null :
            new BufferingModelListener(this, getNotificationHandler(), getNotificationKeys());

    if (temporaryListener != null) {
      temporaryListener.registerKeys();
    }

    try {
      T modelData = super.executeReadingDataModel(dataModelGeneratorParameter);

      // The real listeners are added while the buffer is still subscribed, so events keep being
      // collected right up to the moment real listening starts.
      if (!listening) {
        addListeners();
      }
      return modelData;
    } finally {
      // Runs even if the build throws: the buffer is unsubscribed and its events are still
      // replayed, while listening stays false so the next read buffers again. Unsubscribing before
      // the flush stops the buffer receiving further events ahead of the replay.
      if (temporaryListener != null) {
        temporaryListener.unregisterKeys();
        temporaryListener.flushPendingEvents();
      }
    }
  }

  @Override
  public void destroy() {
    removeListeners();
    super.destroy();
  }

  protected static ModelRoot getModelRoot() {
    return ModelRoot.current();
  }

  protected static Object getObject(long objectId) throws IdentifiableNotFoundException {
    return IdentifiableManager.current().getIdentifiable(objectId);
  }

  /**
   * @return the notification keys this generator listens to, or null for none
   */
  protected abstract NotificationKey[] getNotificationKeys();

  private void addListeners() {
    NotificationKey[] notificationKeys = getNotificationKeys();
    if (notificationKeys != null) {
      for (NotificationKey notificationKey : notificationKeys) {
        getNotificationHandler().addModelListener(notificationKey, this);
      }
    }
    listening = true;
  }

  /**
   * Reads getNotificationKeys again rather than a stored copy, so it unsubscribes the keys that
   * method returns at destroy time.
   */
  private void removeListeners() {
    listening = false;
    NotificationKey[] notificationKeys = getNotificationKeys();
    if (notificationKeys == null) {
      return;
    }
    for (NotificationKey notificationKey : notificationKeys) {
      getNotificationHandler().removeModelListener(notificationKey, this);
    }
  }

  /**
   * Collects model events while the data model is read and forwards them to the delegate afterwards.
   */
  private static final class BufferingModelListener implements ModelListener {
    private final ModelListener delegate;
    private final NotificationHandler notificationHandler;
    private final List<NotificationKey> keys;
    /**
     * Records each key right after it is subscribed, and unregisterKeys drains it, so only keys
     * actually added are removed and a second unregister does nothing.
     */
    private final List<NotificationKey> addedKeys = new ArrayList<>();
    /**
     * Wrapped in a synchronized list so adds from event delivery and the replay's forEach each
     * take its lock.
     */
    private final List<ModelEvent> pendingEvents = Collections.synchronizedList(new ArrayList<>());

    BufferingModelListener(ModelListener delegate, NotificationHandler notificationHandler,
                           @Nullable NotificationKey[] keys) {
      this.delegate = delegate;
      this.notificationHandler = notificationHandler;
      // A null key array becomes an empty list, so registering and unregistering then do nothing.
      this.keys = keys == null ? Collections.emptyList() : Arrays.asList(keys);
    }

    @Override
    public void modelChanged(@NotNull ModelEvent modelEvent) {
      pendingEvents.add(modelEvent);
    }

    @Override
    @NotNull
    public String getModelListenerName() {
      // For example, a delegate named X yields "temporary listener for X".
      return "temporary listener for " + delegate.getModelListenerName();
    }

    void flushPendingEvents() {
      pendingEvents.forEach(delegate::modelChanged);
    }

    void registerKeys() {
      for (NotificationKey key : keys) {
        notificationHandler.addModelListener(key, this);
        addedKeys.add(key);
      }
    }

    void unregisterKeys() {
      for (Iterator<NotificationKey> iterator = addedKeys.iterator(); iterator.hasNext(); ) {
        NotificationKey notificationKey = iterator.next();
        notificationHandler.removeModelListener(notificationKey, this);
        iterator.remove();
      }
    }
  }
}
