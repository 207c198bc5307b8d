/*
 * Serves client edits on task nodes and task project models. Each method resolves object IDs
 * through the identifiable manager and turns a missing object into the checked
 * ServerAccessException. The actual changes are delegated to the model objects, and the servlet
 * only orders the steps. Creating a task node first checks tree permission for its taskable. It
 * then attaches the new node to its parent folder, and only then applies the update container.
 */
package com.calnolio.sarah.servlet.communication.imdb.servlet.task;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.sarah.database.model.task.TaskNode;
import com.calnolio.sarah.database.model.task.TaskProjectFolder;
import com.calnolio.sarah.database.model.task.TaskProjectModel;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.tree.Tree;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.TaskNodeServlet;
import com.calnolio.sarah.shared.datamodel.task.TaskNodeUpdateContainer;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.time.interval.DateInterval;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The implementation of the {@link TaskNodeServlet}.
 */
public class TaskNodeServletImpl extends AbstractIMDBServlet implements TaskNodeServlet {

  @Override
  public void updateTaskNode(long taskNodeOID, @NotNull TaskNodeUpdateContainer updater) throws ServerAccessException {
    try {
      TaskNode taskNode = IdentifiableManager.current().getIdentifiable(taskNodeOID);
      // The node applies the whole container itself.
      taskNode.update(updater);
    } catch (IdentifiableNotFoundException e) {
      throw new ServerAccessException(e);
    }
  }

  @Override
  public void deleteMarker(long taskProjectModelOID, @NotNull DateInterval validTime) throws ServerAccessException {
    try {
      TaskProjectModel taskProjectModel = IdentifiableManager.current().getIdentifiable(taskProjectModelOID);
      // Removing the marker keyed by the valid-time interval is left to the project model.
      taskProjectModel.deleteMarker(validTime);
    } catch (IdentifiableNotFoundException e) {
      throw new ServerAccessException(e);
    }
  }

  @Override
  public void executeWritingSetMarker(long taskProjectModelOID,
                                      @NotNull DateInterval updateTimeInterval,
                                      @NotNull DateInterval validTimeInterval,
                                      byte val,
                                      boolean nothingYet,
                                      boolean scheduled,
                                      String description) throws ServerAccessException {
    try {
      TaskProjectModel taskProjectModel = IdentifiableManager.current().getIdentifiable(taskProjectModelOID);
      // All arguments pass through unchanged to setDefaultMarker.
      taskProjectModel.setDefaultMarker(updateTimeInterval,  validTimeInterval, val, nothingYet, scheduled, description);
    } catch (IdentifiableNotFoundException e) {
      throw new ServerAccessException(e);
    }
  }

  @Override
  public void executeWritingChangeMaturityDate(@NotNull List<Long> taskNodeIds, @NotNull TaskNodeUpdateContainer updateContainer) throws ServerAccessException {
    try {
      // All IDs are resolved before any node is updated, so a missing ID aborts the call before
      // any change. For example, with IDs a, b and an unknown one, neither a nor b is updated.
      List<TaskNode> taskNodes = new ArrayList<>();
      for (Long id : taskNodeIds) {
        TaskNode taskNode = IdentifiableManager.current().getIdentifiable(id);
        taskNodes.add(taskNode);
      }

      for (TaskNode taskNode : taskNodes) {
        // Every node receives the same container instance.
        taskNode.update(updateContainer);
      }
    } catch (IdentifiableNotFoundException e) {
      throw new ServerAccessException(e);
    }
  }

  @Override
  public void createTaskNode(long parentId, @NotNull TaskNodeUpdateContainer updateContainer) throws ServerAccessException {
    try {
      // The permission check runs before the node is built or the parent is looked up, so a
      // refused check stops the call before either step.
      assertTreePermission(updateContainer.getTaskable());

      final TaskNode taskNode = new TaskNode();
      final TaskProjectFolder parentFolder = IdentifiableManager.current().getIdentifiable(parentId);
      // The node is added to the folder before the update, so the update runs on a node that
      // already has a parent.
      parentFolder.addChild(taskNode);
      taskNode.update(updateContainer);
    } catch (IdentifiableNotFoundException e) {
      throw new ServerAccessException(e);
    }
  }

  /**
   * Asserts that a user has permission for the tree that is referenced in the taskable, if one is set.
   * If no taskable is set, this method will not verify anything and will just return.
   *
   * @param taskable the taskable to verify permission for
   * @throws IdentifiableNotFoundException if an object could not be found in the database
   */
  private void assertTreePermission(@Nullable IdentifiableView taskable) throws IdentifiableNotFoundException {
    // A null taskable needs no check.
    if (taskable == null) {
      //no taskable set, permission check not necessary
      return;
    }

    Identifiable identifiable = IdentifiableManager.current().getIdentifiable(taskable.getObjectID());
    // Only Node objects inside a tree are checked. Other identifiables, and nodes whose tree is
    // null, pass without any check.
    if (identifiable instanceof Node) {
      Node node = (Node) identifiable;
      Tree tree = node.getTree();

      if (tree != null) {
        // A failed check throws IllegalStateException naming the OID. createTaskNode does not
        // catch it, so it reaches the caller unwrapped, unlike the not-found case.
        if (!com.calnolio.permission.SecurityManager.current().hasPermission(tree.getPermission(true))) {
          throw new IllegalStateException(String.format("You do not have permission to access the object " +
                  "with OID '%s'!", taskable.getObjectID()));
        }
      }
    }
  }
}
