/*
 * Reads and replaces the automatic task markers held by the task marker holder of the workspace
 * manager on the current model root, with both directions going straight through the holder.
 */
package com.calnolio.sarah.servlet.communication.imdb.servlet.task;

import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.AutomaticTaskMarkerServlet;
import com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer.AbstractTaskMarkerContainer;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The implementation of the {@link com.calnolio.sarah.shared.communication.servlet.imdb.AutomaticTaskMarkerServlet}.
 */
public class AutomaticTaskMarkerServletImpl extends AbstractIMDBServlet implements AutomaticTaskMarkerServlet {
  @NotNull
  @Override
  public List<AbstractTaskMarkerContainer> readAutomaticMarkers() {
    return ModelRoot.current().getWorkspaceManager().getTaskMarkerHolder().getAutomaticMarkers();
  }

  @Override
  public void updateAutomaticMarkers(List<AbstractTaskMarkerContainer> automaticTaskMarkers) {
    // The whole list is handed over in one call; no merging with existing markers happens here.
    ModelRoot.current().getWorkspaceManager().getTaskMarkerHolder().setAutomaticMarkers(automaticTaskMarkers);
  }
}
