/*
 * Adds model-listener bookkeeping to the map-of-maps generator. Subclasses register notification
 * keys one at a time, and each key is recorded in a set while this object is subscribed to it
 * through the notification handler. destroy unsubscribes every recorded key before the superclass
 * teardown. Reading the model itself is left unchanged.
 */
package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.sarah.database.notification.ModelListener;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.MapMapDataModel;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Provides convenience methods for {@link AbstractMapMapDataModelGenerator}, see
 * {@link AbstractModelAccessDMG} for details.
 */
public abstract class AbstractMapMapMADMG extends AbstractMapMapDataModelGenerator implements ModelListener {
  /**
   * Keys this generator is currently subscribed to; it blocks double registration and is what
   * destroy walks.
   */
  protected Set<NotificationKey> registeredKeys = new HashSet<>();

  protected AbstractMapMapMADMG() {}

  /**
   * Clients should implement {@link #getMapMapDataModel()}.
   * Notification keys are registered via {@link #registerNotificationKey(NotificationKey)}. The listeners get
   * removed on {@link #destroy()}.
   */
  @Override
  public MapMapDataModel executeReadingDataModel(@NotNull DataModelGeneratorParameter dataModelGeneratorParameter)
          throws ServerAccessException {
    return super.executeReadingDataModel(dataModelGeneratorParameter);
  }

  @Override
  public void destroy() {
    removeAllNotificationKeys();
    super.destroy();
  }

  protected Identifiable getIdentifiable(long objectId) {
    return IdentifiableManager.current().getIdentifiableThrowRuntimeException(objectId);
  }

  /**
   * Throws IllegalArgumentException for a key already in the set before the handler is touched, so
   * the same key is never subscribed twice from here.
   */
  protected void registerNotificationKey(NotificationKey notificationKey) {
    if (registeredKeys.contains(notificationKey)) {
      throw new IllegalArgumentException(notificationKey + " is allready registered!");
    }
    registeredKeys.add(notificationKey);

    getNotificationHandler().addModelListener(notificationKey, this);
  }

  /**
   * Listeners are detached key by key using the recorded set, so exactly the keys added through
   * registerNotificationKey are removed.
   */
  private void removeAllNotificationKeys() {
    for (NotificationKey notificationKey : registeredKeys) {
      getNotificationHandler().removeModelListener(notificationKey, this);
    }
    // Clearing after the loop means a second destroy finds no keys and makes no further handler
    // calls.
    registeredKeys.clear();
  }
}
