package com.calnolio.sarah.database.model.delayedexecution;

import com.calnolio.sarah.shared.communication.framework.internal.AccessRequest;
import com.calnolio.sarah.shared.delayedExecution.SchedulableRequestMethodParameter;
import com.calnolio.user.shared.misc.SessionUser;

import ln.base_data.i18n.UIText;
import ln.base_data.time.point.UTC;

import org.jetbrains.annotations.Nullable;

/**
 * This class wraps all objects and properties that are required for delayed execution of a task. This class holds a
 * snapshot of all corresponding data at the time of task creation.
 */
class TransientTaskContainer {
  /**
   * Fields are set only in the constructor and have no setters, so the container does not change
   * after creation.
   */
  private AccessRequest accessRequest;
  private SessionUser sessionUser;
  private long taskId;
  private UIText description;
  private SchedulableRequestMethodParameter parameter;
  private UTC executionTime;

  /**
   * Creates TransientTaskContainer instance.
   *
   * @param accessRequest access request that is used to access database
   * @param sessionUser   user on which delayed task was created
   * @param taskId        id of the task
   * @param description   short task description
   * @param parameter     schedulable request method parameter
   * @param executionTime execution time of the task
   */
  TransientTaskContainer(AccessRequest accessRequest, @Nullable SessionUser sessionUser, long taskId, UIText description, SchedulableRequestMethodParameter parameter, UTC executionTime) {
    // References are stored as given, not copied. The snapshot holds only as long as callers leave
    // these objects unchanged.
    this.accessRequest = accessRequest;
    this.sessionUser = sessionUser;
    this.taskId = taskId;
    this.description = description;
    this.parameter = parameter;
    this.executionTime = executionTime;
  }

  AccessRequest getAccessRequest() {
    return accessRequest;
  }

  /**
   * May be null, since the constructor accepts a null session user; callers must check.
   */
  @Nullable
  SessionUser getSessionUser() {
    return sessionUser;
  }

  long getTaskId() {
    return taskId;
  }

  UIText getDescription() {
    return description;
  }

  SchedulableRequestMethodParameter getParameter() {
    return parameter;
  }

  UTC getExecutionTime() {
    return executionTime;
  }
}
