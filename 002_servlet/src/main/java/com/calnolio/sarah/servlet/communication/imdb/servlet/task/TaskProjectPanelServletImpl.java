/*
 * Backs the task project panel. It reads one project model's panel data into a string-keyed map,
 * and it creates project models, tasks-of-users models and copies under existing folders. Each
 * method resolves IDs through the identifiable manager and wraps a missing object in
 * ServerAccessException. New and copied models are placed with setParent, and a copy goes under
 * the same parent as its source.
 */
package com.calnolio.sarah.servlet.communication.imdb.servlet.task;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.sarah.database.model.AbstractFolder;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.task.TaskProjectModel;
import com.calnolio.sarah.database.model.task.TasksOfUsersModel;
import com.calnolio.sarah.servlet.communication.imdb.servlet.WorkspacePanelServlet;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.TaskProjectPanelServlet;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;

/**
 * The implementation of the {@link TaskProjectPanelServlet}.
 */
public class TaskProjectPanelServletImpl extends WorkspacePanelServlet implements TaskProjectPanelServlet {
  @Override
  public Map<String, Object> readPanelData(long taskProjectModelOID) throws ServerAccessException {
    try {
      final TaskProjectModel taskProjectModel = IdentifiableManager.current().getIdentifiable(taskProjectModelOID);
      // A HashMap of mixed values whose key strings form the contract with the panel, so renaming
      // a key breaks the client that reads it.
      Map<String, Object> result = new HashMap<>();
      result.put("oid", taskProjectModel.getObjectID());
      result.put("name", taskProjectModel.getNameData());
      result.put("symbol", taskProjectModel.getSymbol());
      result.put("descriptionMediaDocument", taskProjectModel.getMediaDocument());
      // The authorized users are computed by the workspace manager from the model's permissions
      // for false and for true.
      result.put("authorizedUsers", ModelRoot.current().getWorkspaceManager().getAuthorizedUsers(
          taskProjectModel.getPermission(false),
          taskProjectModel.getPermission(true)));
      // The attribute map is copied into a new HashMap, so the result holds its own map rather
      // than the one the model returned.
      result.put("attributeValueMap", new HashMap<>(ModelRoot.current().getAttributeValueModel().getAttributeValueMap(taskProjectModel)));
      return result;
    } catch (IdentifiableNotFoundException e) {
      throw new ServerAccessException(e);
    }
  }

  @Override
  public void executeWritingCreateCopy(long oid, @NotNull Name name, boolean includeInformation, byte taskCopyType, int specifiedDepth) throws ServerAccessException {
    try {
      final TaskProjectModel taskProjectModel = IdentifiableManager.current().getIdentifiable(oid);
      // The copy is then given the source's parent, so it sits beside the original.
      TaskProjectModel result = taskProjectModel.createCopy(name, includeInformation, taskCopyType, specifiedDepth);
      result.setParent(taskProjectModel.getParent());
    } catch (IdentifiableNotFoundException e) {
      throw new ServerAccessException(e);
    }
  }

  @Override
  public void createTaskProjectModel(long parentID, @NotNull Name modelName) throws ServerAccessException {
    try {
      AbstractFolder parent = IdentifiableManager.current().getIdentifiable(parentID);
      TaskProjectModel taskProjectModel = new TaskProjectModel(modelName);
      // The model is built with its name and joins the tree only through setParent.
      taskProjectModel.setParent(parent);
    } catch (IdentifiableNotFoundException e) {
      throw new ServerAccessException(e);
    }
  }

  @Override
  public void createTasksOfUsersModel(long parentID, final Name modelName) throws ServerAccessException {
    try {
      AbstractFolder parent = IdentifiableManager.current().getIdentifiable(parentID);
      TasksOfUsersModel tasksOfUsersModel = new TasksOfUsersModel(modelName);
      // The model is built and placed in the same way as in createTaskProjectModel.
      tasksOfUsersModel.setParent(parent);
    } catch (IdentifiableNotFoundException e) {
      throw new ServerAccessException(e);
    }
  }
}
