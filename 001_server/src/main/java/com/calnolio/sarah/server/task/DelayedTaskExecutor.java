/*
 * Declares a service that runs work for a list of module keys after a delay, reporting to a
 * ProcessLogger, and is reached through the shared INSTANCE.
 */
package com.calnolio.sarah.server.task;

import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.sarah.server.jobsystem.JobExecutionException;

import java.util.List;
import java.util.ServiceLoader;

import ln.base_data.i18n.UIName;
import ln.base_lang.ServiceProvider;
import ln.base_lang.SingletonExpectedService;
import ln.imdb.module.ModuleKey;

import org.jetbrains.annotations.NotNull;

public interface DelayedTaskExecutor
    extends SingletonExpectedService {

  /**
   * Resolved when the interface is initialised, with a supplier that loads implementations through
   * ServiceLoader.
   */
  DelayedTaskExecutor INSTANCE = ServiceProvider.getService(
      DelayedTaskExecutor.class,
      () -> ServiceLoader.load(DelayedTaskExecutor.class)
  );

  void execute(ProcessLogger processLogger, List<ModuleKey> listModelKeyStrings, int executionDelay)
      throws JobExecutionException;

  @NotNull
  UIName getName();
}
