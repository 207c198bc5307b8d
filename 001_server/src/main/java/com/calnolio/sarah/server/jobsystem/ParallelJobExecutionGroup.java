/*
 * A PARALLEL execution group that adds a group id and a display name to the base group. The base
 * group receives the given lock and observer support.
 */
package com.calnolio.sarah.server.jobsystem;

import com.calnolio.common.dom.taskmanagement.JobExecutionGroupType;

import java.util.concurrent.locks.Lock;

import ln.base_data.other.UUID;

/**
 * Represents a {@link JobExecutionGroupType#PARALLEL}.
 */
@SuppressWarnings("NullAway")
class ParallelJobExecutionGroup extends JobExecutionGroup {
  private final UUID groupId;
  private final String name;

  ParallelJobExecutionGroup(String name, Lock lock, UUID groupId, JobObserverSupport observerSupport) {
    super(JobExecutionGroupType.PARALLEL, lock, observerSupport);

    this.groupId = groupId;
    this.name = name;
  }

  @Override
  public String toString() {
    // Only the name is returned, so groups with equal names print alike.
    return name;
  }

  UUID getGroupId() {
    return groupId;
  }
}
