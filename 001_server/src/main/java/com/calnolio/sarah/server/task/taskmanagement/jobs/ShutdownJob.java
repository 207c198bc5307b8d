/*
 * Marks a server shutdown. Its call only posts a console message, while getExitState returns
 * SHUTDOWN, unlike the other jobs here, which return NONE.
 */
package com.calnolio.sarah.server.task.taskmanagement.jobs;

import com.calnolio.sarah.server.misc.SarahConsole;
import com.calnolio.sarah.server.task.taskmanagement.JobResult;
import com.calnolio.sarah.shared.taskmanagement.JobShutdownBehaviour;

import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Job that shuts down the server
 */
class ShutdownJob extends AbstractExecutableJob<Void>
{
   public ShutdownJob(final Map<String,Object> executionParams, final @NotNull Data jobName, final @Nullable List<JobResult> parentResults)
   {
      super(executionParams, jobName, parentResults);
   }

   @Override
   public JobShutdownBehaviour getExitState()
   {
      // The shutdown request is carried solely by this value; call performs no shutdown itself.
      return JobShutdownBehaviour.SHUTDOWN;
   }

   @Override
   public Void call() throws Exception
   {
      SarahConsole.getInstance().appendMessage(UIText.DE("Der Server wird heruntergefahren..."));
      return null;
   }
}
