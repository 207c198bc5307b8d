/*
 * Adds key-by-key model-listener bookkeeping to the map-tree generator. Subclasses subscribe to
 * and unsubscribe from notification keys individually, and each change is mirrored in a set.
 * destroy unsubscribes every key still in the set before the superclass teardown.
 */
package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.sarah.database.notification.ModelListener;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.MapTreeDataModel;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Provides convenience methods for {@link AbstractMapTreeDataModelGenerator}, see
 * {@link AbstractModelAccessDMG} for details.
 */
public abstract class AbstractMapTreeMADMG extends AbstractMapTreeDataModelGenerator implements ModelListener {
  /**
   * Mirror of the keys currently subscribed through the handler; both registration methods check
   * it first.
   */
  protected Set<NotificationKey> registeredKeys = new HashSet<>();

  protected AbstractMapTreeMADMG() {}

  /**
   * Clients should implement {@link #createMapTreeDataModel()}.
   * Notification keys are registered via {@link #registerNotificationKey(NotificationKey)}. The listeners get
   * removed on {@link #destroy()}.
   */
  @Override
  public MapTreeDataModel executeReadingDataModel(@NotNull DataModelGeneratorParameter dataModelGeneratorParameter)
          throws ServerAccessException {
    return super.executeReadingDataModel(dataModelGeneratorParameter);
  }

  @Override
  public void destroy() {
    removeAllNotificationKeys();
    super.destroy();
  }

  /**
   * Resolves an id through the current IdentifiableManager and may throw the checked
   * IdentifiableNotFoundException.
   */
  protected Object getObject(long objectId) throws IdentifiableNotFoundException {
    return IdentifiableManager.current().getIdentifiable(objectId);
  }

  /**
   * Rejects a duplicate key with IllegalArgumentException before anything changes, so the set and
   * the handler stay in step.
   */
  protected void registerNotificationKey(NotificationKey notificationKey) {
    if (registeredKeys.contains(notificationKey)) {
      throw new IllegalArgumentException(notificationKey + " is already registered!");
    }
    registeredKeys.add(notificationKey);

    getNotificationHandler().addModelListener(notificationKey, this);
  }

  /**
   * The counterpart check: a key not in the set throws IllegalArgumentException and leaves the
   * handler untouched; otherwise the listener is removed first, then the key.
   */
  protected void deregisterNotificationKey(NotificationKey notificationKey) {
    if (!registeredKeys.contains(notificationKey)) {
      throw new IllegalArgumentException(notificationKey + " was never registered!");
    }

    getNotificationHandler().removeModelListener(notificationKey, this);
    registeredKeys.remove(notificationKey);
  }

  private void removeAllNotificationKeys() {
    for (NotificationKey notificationKey : registeredKeys) {
      getNotificationHandler().removeModelListener(notificationKey, this);
    }
    // Emptied after the loop, so a repeated destroy makes no handler calls.
    registeredKeys.clear();
  }
}
