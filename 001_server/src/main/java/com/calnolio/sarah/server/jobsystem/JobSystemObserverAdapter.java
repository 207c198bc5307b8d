/*
 * Implements both observer callbacks as no-ops, so subclasses override only one.
 */
package com.calnolio.sarah.server.jobsystem;

public class JobSystemObserverAdapter implements JobSystemObserver {
  @Override
  public void jobExecutionStateChanged(ExecutableJob job) {
  }

  @Override
  public void jobDefinitionsChanged() {
  }
}
