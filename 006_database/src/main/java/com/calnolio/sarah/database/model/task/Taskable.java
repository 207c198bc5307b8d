/*
 * Declares what a navigable object must offer to have task nodes attached: adding and listing
 * them, navigation points and section class names for the task view, an origin symbol, and edit
 * events scheduled on all its nodes.
 */
package com.calnolio.sarah.database.model.task;

import com.calnolio.identifiable.database.model.Navigatable;
import com.calnolio.identifiable.shared.datamodel.TaskableComponentConfiguration;
import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;

import java.util.List;
import java.util.Set;

import ln.base_data.other.Symbol;

public interface Taskable extends Navigatable {
  public void addTaskNode(TaskNode taskNode);

  public Set<TaskNode> getTaskNodes();

  public String[] getDPSectionJavaClassNamesForTaskView();

  public List<NavigationPoint> getTaskNodeNavigationPoints();

  public Symbol getOriginSymbol();

  public void scheduleTaskNodeModelEditEvent();
  
  /**
   * Built from the current number of task nodes, so every call reads getTaskNodes().
   */
  default TaskableComponentConfiguration getTaskableConfiguration() {
    return TaskableComponentConfiguration.create(getTaskNodes().size());
  }
}
