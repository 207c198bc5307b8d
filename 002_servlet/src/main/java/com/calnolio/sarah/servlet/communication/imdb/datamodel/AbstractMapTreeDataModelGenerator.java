/*
 * Base for generators of a map whose values are tree data models. A subclass builds the full model
 * in createMapTreeDataModel, and afterwards it queues incremental changes through the protected
 * mutators, which all feed one map-tree update held by the shared update helper.
 * executeReadingDataModel stores the request parameter before building the model. Every mutator
 * hands that stored parameter and its event callback to the helper, so queued changes carry the
 * parameter of the most recent read. Each mutator locks the helper, so concurrent callers append
 * whole operations one at a time.
 */
package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.identifiable.server.modelaccess.EventCallback;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;
import com.calnolio.sarah.shared.datamodel.DataModelUpdate;
import com.calnolio.sarah.shared.datamodel.MapTreeDataModel;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * This provides a default implementation to access {@link MapTreeDataModel} updates. Subclasses implement
 * {@link #createMapTreeDataModel()}, which is called by
 * {@link #executeReadingDataModel(DataModelGeneratorParameter)}.
 * <p>
 * To comply with the consistency in {@link #getDataModelUpdates()}, clients should use the provided functions (or
 * encapsulate them) to queue new updates: {@link #putTreeDataModel(Object, TreeDataModel, EventCallback)},
 * {@link #removeTreeDataModel(Object, EventCallback)},
 * {@link #insert(Object, List, int, TreeDataNode, EventCallback)}, {@link #remove(Object, List, int, EventCallback)},
 * {@link #edit(Object, List, int, TreeDataNode, EventCallback)} and {@link #getDataModelUpdates()}.
 */
public abstract class AbstractMapTreeDataModelGenerator extends AbstractIMDBGenerator<MapTreeDataModel> {

  /**
   * Shared by all mutators and used as their lock; getDataModelUpdates returns whatever it has
   * queued.
   */
  private final DataModelUpdateHelper updateHelper = new DataModelUpdateHelper();
  /**
   * Null until the first executeReadingDataModel call, and overwritten by each later read.
   */
  protected DataModelGeneratorParameter dataModelGeneratorParameter;

  protected AbstractMapTreeDataModelGenerator() {}

  @Override
  public final DataModelUpdate[] getDataModelUpdates() {
    return updateHelper.getDataModelUpdates();
  }

  @Override
  public MapTreeDataModel executeReadingDataModel(@NotNull DataModelGeneratorParameter dataModelGeneratorParameter)
          throws ServerAccessException {
    // Stored before the subclass builds the model, so updates queued during or after that build
    // already see this read's parameter.
    this.dataModelGeneratorParameter = dataModelGeneratorParameter;
    return createMapTreeDataModel();
  }

  /**
   * Called once per read, after the parameter is stored; a ServerAccessException it throws reaches
   * the caller of executeReadingDataModel unchanged.
   */
  protected abstract MapTreeDataModel createMapTreeDataModel() throws ServerAccessException;

  protected final void putTreeDataModel(Object objectId, TreeDataModel newTreeDataModel,
                                        EventCallback eventCallback) {
    synchronized (updateHelper) {
      updateHelper.getOrCreateMapTreeDataModelUpdate(dataModelGeneratorParameter, eventCallback)
              .putTreeDataModel(objectId, newTreeDataModel);
    }
  }

  protected final void removeTreeDataModel(Object objectId, EventCallback eventCallback) {
    synchronized (updateHelper) {
      updateHelper.getOrCreateMapTreeDataModelUpdate(dataModelGeneratorParameter, eventCallback)
              .removeTreeDataModel(objectId);
    }
  }

  /**
   * objectId selects the tree within the map; path and insertPosition are passed on unchecked to
   * the update, which interprets them.
   */
  protected final void insert(Object objectId, List<Long> path, int insertPosition, TreeDataNode node,
                              EventCallback eventCallback) {
    synchronized (updateHelper) {
      updateHelper.getOrCreateMapTreeDataModelUpdate(dataModelGeneratorParameter, eventCallback)
              .insert(objectId, path, insertPosition, node);
    }
  }

  /**
   * Same shape as insert but without a node: the update receives only the tree id, the path and
   * the position to remove.
   */
  protected final void remove(Object objectId, List<Long> path, int removePosition, EventCallback eventCallback) {
    synchronized (updateHelper) {
      updateHelper.getOrCreateMapTreeDataModelUpdate(dataModelGeneratorParameter, eventCallback)
              .remove(objectId, path, removePosition);
    }
  }

  protected final void edit(Object objectId, List<Long> path, int editPosition, TreeDataNode node,
                            EventCallback eventCallback) {
    synchronized (updateHelper) {
      updateHelper.getOrCreateMapTreeDataModelUpdate(dataModelGeneratorParameter, eventCallback)
              .edit(objectId, path, editPosition, node);
    }
  }

  /**
   * Appends a ready-made update operation to the same map-tree update, for operations not built by
   * the other mutators.
   */
  protected final void addOperation(EventCallback eventCallback,
                                    AbstractDataModelUpdate.UpdateOperation updateOperation) {
    synchronized (updateHelper) {
      updateHelper.getOrCreateMapTreeDataModelUpdate(dataModelGeneratorParameter, eventCallback)
              .addOperation(updateOperation);
    }
  }
}
