/*
 * Declares a named internal task that runs against a ProcessLogger and may end with a
 * JobExecutionException or a UserAbortedException.
 */
package com.calnolio.sarah.server.task;

import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.sarah.server.jobsystem.JobExecutionException;

import ln.base_data.i18n.UIName;

import org.jetbrains.annotations.NotNull;

public interface LNInternalTask {

  void execute(ProcessLogger logger)
      throws JobExecutionException, UserAbortedException;

  @NotNull
  UIName getName();
}
