/*
 * Answers two client questions about task targets: the navigation points of a taskable object, and
 * whether the current user may act on a task node. The permission check grants access when the
 * user holds the node's tree permission. Failing that, when the node's state byte is not 2, it
 * grants access if the node is assigned to the user directly or to any of the user's transitive
 * active parent permission holders.
 */
package com.calnolio.sarah.servlet.communication.imdb.servlet.task;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.sarah.database.model.task.TaskNode;
import com.calnolio.sarah.database.model.task.Taskable;
import com.calnolio.sarah.database.model.tree.Tree;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.TaskableManagerServlet;
import com.calnolio.sarah.shared.misc.SarahPermissions;
import com.calnolio.user.database.model.User;
import com.calnolio.user.database.model.UserModel;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The implementation of the {@link TaskableManagerServlet}.
 */
public class TaskableManagerServletImpl extends AbstractIMDBServlet implements TaskableManagerServlet {
  @Nullable
  @Override
  public List readNavigationPoints(long taskableOID) throws ServerAccessException {
    try {
      // A negative OID yields null without any lookup.
      if (taskableOID < 0) {
        return null;
      }

      Identifiable identifiable = IdentifiableManager.current().getIdentifiable(taskableOID);
      // Objects that are not Taskable also yield null instead of an error.
      if (!(identifiable instanceof Taskable)) {
        return null;
      }

      return ((Taskable)identifiable).getTaskNodeNavigationPoints();
    } catch (IdentifiableNotFoundException e) {
      throw new ServerAccessException(e);
    }
  }

  @Override
  public boolean readHasPermissionForTaskable(long taskNodeOID) throws ServerAccessException {
    try {
      TaskNode taskNode = IdentifiableManager.current().getIdentifiable(taskNodeOID);
      // The tree check runs first, and assignment is checked only when the state is not 2. For
      // example, a node in state 2 without tree permission is refused even if it is assigned to
      // the user.
      return hasTreePermission(taskNode) || (!hasStateCodeTwo(taskNode) && isAssignedToCurrentUser(taskNode));
    } catch (IdentifiableNotFoundException e) {
      throw new ServerAccessException(e);
    }
  }

  private boolean hasStateCodeTwo(TaskNode taskNode) {
    return taskNode.getState().byteValue() == 2;
  }

  private boolean hasTreePermission(TaskNode taskNode) {
    Tree tree = taskNode.getTree();
    // The assert applies only when assertions are enabled; otherwise a null tree fails at
    // getObjectID.
    assert tree != null : "snh: Tree must not be null at this point.";
    return com.calnolio.permission.SecurityManager.current().hasPermission(SarahPermissions.TreePermissions.create(tree.getObjectID(), true));
  }

  private boolean isAssignedToCurrentUser(TaskNode taskNode) {
    List permissionHolders = taskNode.getAssignedUsersAndGroups();
    User user = UserModel.currentUser();
    // A direct match returns true without walking the user's parent holders.
    if (permissionHolders.contains(user)) {
      return true;
    }

    assert user != null : "snh: User must not be null at this point.";
    // Otherwise access is granted if any transitive active parent holder of the user appears in
    // the assigned list.
    return user.getTransitiveActiveParentPermissionHolders().stream().anyMatch(permissionHolders::contains);
  }
}
