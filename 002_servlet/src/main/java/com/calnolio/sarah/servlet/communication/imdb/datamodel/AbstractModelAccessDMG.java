package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.sarah.database.notification.ModelListener;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.DataModel;

import org.jetbrains.annotations.NotNull;

/**
 * A model access data model generator is an {@link AbstractDataModelGenerator} that takes care of model listener
 * registration and notification for an object in the database. It is recommended to use this class as super class
 * for persistent data models that refer to other objects in the database (and should therefore listen to
 * changes concerning these objects).
 *
 * @param <T> the type of data model
 */
public abstract class AbstractModelAccessDMG<T extends DataModel> extends AbstractDataModelGenerator<T>
        implements ModelListener {

  /**
   * Set once addListeners has run, so later reads do not register the same keys again.
   */
  private boolean listening = false;

  /**
   * The keys passed to the notification handler by the last addListeners call.
   */
  private NotificationKey[] registeredKeys;

  /**
   * Registers this generator as listener for the keys of {@link #getNotificationKeys()} unless it is already
   * listening, then reads the data model.
   * The listeners get removed on {@link #destroy()}.
   */
  @Override
  public synchronized T executeReadingDataModel(@NotNull DataModelGeneratorParameter dataModelGeneratorParameter)
          throws ServerAccessException {
    if (!listening) {
      addListeners();
    }

    return super.executeReadingDataModel(dataModelGeneratorParameter);
  }

  @Override
  public void destroy() {
    removeListeners();
    super.destroy();
  }

  /**
   * @return the notification keys this generator listens to, or null for none
   */
  protected abstract NotificationKey[] getNotificationKeys();

  private void addListeners() {
    NotificationKey[] notificationKeys = getNotificationKeys();
    registeredKeys = notificationKeys;
    // A null result means no keys. listening is still set to true, so later reads skip
    // registration.
    if (notificationKeys != null) {
      for (NotificationKey notificationKey : notificationKeys) {
        getNotificationHandler().addModelListener(notificationKey, this);
      }
    }
    listening = true;
  }

  private void removeListeners() {
    // The keys stored when registering are used here, so the listeners added are the ones removed.
    NotificationKey[] notificationKeys = registeredKeys;
    if (notificationKeys == null) {
      return;
    }

    for (NotificationKey notificationKey : notificationKeys) {
      getNotificationHandler().removeModelListener(notificationKey, this);
    }
    listening = false;
  }

  /**
   * Removes the listeners for the keys registered before, then registers the keys getNotificationKeys returns now.
   */
  protected final void updateNotificationKeys() {
    removeListeners();
    addListeners();
  }
}
