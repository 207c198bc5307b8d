package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.identifiable.server.modelaccess.EventCallback;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.DataModelUpdate;
import com.calnolio.sarah.shared.datamodel.MapMapDataModel;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * This provides a default implementation to access {@link MapMapDataModel} updates. Subclasses implement
 * {@link #getMapMapDataModel()}, which is called by
 * {@link #executeReadingDataModel(DataModelGeneratorParameter)}.
 * <p>
 * To comply with the consistency in {@link #getDataModelUpdates()}, clients should use the provided functions (or
 * encapsulate them) to queue new updates: {@link #putMap(Object, Map, EventCallback)},
 * {@link #removeMap(Object, EventCallback)}, {@link #putElement(Object, Object, Object, EventCallback)},
 * {@link #removeElement(Object, Object, EventCallback)} and {@link #getDataModelUpdates()}.
 */
public abstract class AbstractMapMapDataModelGenerator extends AbstractIMDBGenerator<MapMapDataModel> {

  /**
   * All queued map updates go through this helper. Every queueing method locks on it, so getting
   * or creating the pending update and adding to it happen as one step per caller.
   */
  private final DataModelUpdateHelper updateHelper = new DataModelUpdateHelper();
  protected DataModelGeneratorParameter dataModelGeneratorParameter;

  protected AbstractMapMapDataModelGenerator() {}

  @Override
  public final DataModelUpdate[] getDataModelUpdates() {
    return updateHelper.getDataModelUpdates();
  }

  @Override
  public MapMapDataModel executeReadingDataModel(@NotNull DataModelGeneratorParameter dataModelGeneratorParameter)
          throws ServerAccessException {
    // Stored before getMapMapDataModel runs, because every queueing method passes this parameter
    // to the helper. Until the first read it is null.
    this.dataModelGeneratorParameter = dataModelGeneratorParameter;
    return getMapMapDataModel();
  }

  /**
   * Runs only after dataModelGeneratorParameter has been set for this read.
   */
  protected abstract MapMapDataModel getMapMapDataModel();

  protected final void putMap(Object objectId, Map<? extends Object, ? extends Object> newMap,
                              EventCallback eventCallback) {
    // Each call adds its change to one pending update under the lock, so concurrent callers keep
    // their order within that update.
    synchronized (updateHelper) {
      updateHelper.getOrCreateMapMapDataModelUpdate(dataModelGeneratorParameter, eventCallback)
              .putMap(objectId, (Map<Object, Object>) newMap);
    }
  }

  protected final void removeMap(Object key, EventCallback eventCallback) {
    synchronized (updateHelper) {
      updateHelper.getOrCreateMapMapDataModelUpdate(dataModelGeneratorParameter, eventCallback)
              .removeMap(key);
    }
  }

  protected final void putElement(Object key1, Object key2, Object newValue, EventCallback eventCallback) {
    synchronized (updateHelper) {
      updateHelper.getOrCreateMapMapDataModelUpdate(dataModelGeneratorParameter, eventCallback)
              .putElement(key1, key2, newValue);
    }
  }

  protected final void removeElement(Object key1, Object key2, EventCallback eventCallback) {
    synchronized (updateHelper) {
      updateHelper.getOrCreateMapMapDataModelUpdate(dataModelGeneratorParameter, eventCallback)
              .removeElement(key1, key2);
    }
  }
}
