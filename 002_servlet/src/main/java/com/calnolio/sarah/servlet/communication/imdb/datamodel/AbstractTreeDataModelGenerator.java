package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.identifiable.server.modelaccess.EventCallback;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.DataModelUpdate;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * This provides a default implementation of a {@link TreeDataModel} {@link DataModelUpdate} generator. Subclasses
 * implement {@link #createTreeDataModel()}, which is called by
 * {@link #executeReadingDataModel(DataModelGeneratorParameter)}.
 * <p>
 * To comply with the consistency in {@link #getDataModelUpdates()}, clients should use the provided functions (or
 * encapsulate them) to queue new updates. See {@link #sortChildren(List, List, EventCallback)},
 * {@link #replaceChildren(List, List, EventCallback)}, {@link #insertChild(List, int, TreeDataNode, EventCallback)},
 * {@link #removeChild(List, int, EventCallback)} and {@link #changeChild(List, int, TreeDataNode, EventCallback)}.
 */
public abstract class AbstractTreeDataModelGenerator<T extends TreeDataModel> extends AbstractIMDBGenerator<T> {
  /**
   * All queued tree updates go through this helper. Every queueing method locks on it, so getting
   * or creating the pending update and adding to it happen as one step per caller.
   */
  private final DataModelUpdateHelper updateHelper = new DataModelUpdateHelper();
  protected DataModelGeneratorParameter dataModelGeneratorParameter;

  protected AbstractTreeDataModelGenerator() {}

  /**
   * Final, so subclasses read updates only from the helper that the queueing methods fill.
   */
  @Override
  public final DataModelUpdate[] getDataModelUpdates() {
    return updateHelper.getDataModelUpdates();
  }

  @Override
  public T executeReadingDataModel(@NotNull DataModelGeneratorParameter dataModelGeneratorParameter)
          throws ServerAccessException {
    // Stored before createTreeDataModel runs, because every queueing method passes this parameter
    // to the helper. Until the first read it is null.
    this.dataModelGeneratorParameter = dataModelGeneratorParameter;
    return createTreeDataModel();
  }

  /**
   * A ServerAccessException thrown here is passed on unchanged by executeReadingDataModel.
   */
  protected abstract T createTreeDataModel() throws ServerAccessException;

  /**
   * Queues a sort of the children under the given path.
   */
  protected final void sortChildren(List<Long> newChildrenPath, List<TreeDataNode> newChildren,
                                    EventCallback eventCallback) {
    synchronized (updateHelper) {
      updateHelper.getOrCreateTreeDataModelUpdate(dataModelGeneratorParameter, eventCallback)
              .sortChildren(newChildrenPath, newChildren);
    }
  }

  /**
   * Queues a replacement of the children under the given path with newChildren.
   */
  protected final void replaceChildren(List<Long> newChildrenPath, List<TreeDataNode> newChildren,
                                       EventCallback eventCallback) {
    synchronized (updateHelper) {
      updateHelper.getOrCreateTreeDataModelUpdate(dataModelGeneratorParameter, eventCallback)
              .replaceChildren(newChildrenPath, newChildren);
    }
  }

  /**
   * Queues the insertion of a new child at the given position under parentPath.
   */
  protected final void insertChild(List<Long> parentPath, int position, TreeDataNode newChild,
                                   EventCallback eventCallback) {
    // position and parentPath are handed unchanged to the pending update. No range or null check
    // is made here.
    synchronized (updateHelper) {
      updateHelper.getOrCreateTreeDataModelUpdate(dataModelGeneratorParameter, eventCallback)
              .insertChild(parentPath, position, newChild);
    }
  }

  /**
   * Queues the removal of the child at the given position under parentPath.
   */
  protected final void removeChild(List<Long> parentPath, int position, EventCallback eventCallback) {
    synchronized (updateHelper) {
      updateHelper.getOrCreateTreeDataModelUpdate(dataModelGeneratorParameter, eventCallback)
              .removeChild(parentPath, position);
    }
  }

  /**
   * Queues a change of the child at the given position under parentPath.
   */
  protected final void changeChild(List<Long> parentPath, int position, TreeDataNode newChild,
                                   EventCallback eventCallback) {
    synchronized (updateHelper) {
      updateHelper.getOrCreateTreeDataModelUpdate(dataModelGeneratorParameter, eventCallback)
              .changeChild(parentPath, position, newChild);
    }
  }
}
