/*
 * Callbacks for changes in job execution state and job definitions.
 */
package com.calnolio.sarah.server.jobsystem;

public interface JobSystemObserver {
  void jobExecutionStateChanged(ExecutableJob job);
  void jobDefinitionsChanged();
}
