/*
 * Test job that logs its start time, waits for a configurable number of seconds, and then either
 * finishes with no result or fails on demand, depending on its execution parameters; its exit
 * state never requests a server shutdown.
 */
package com.calnolio.sarah.server.task.taskmanagement.jobs;

import com.calnolio.sarah.server.jobsystem.JobExecutionException;
import com.calnolio.sarah.server.task.taskmanagement.JobResult;
import com.calnolio.sarah.shared.taskmanagement.JobShutdownBehaviour;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.base_data.time.point.DateTime;
import ln.base_util.ThreadUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DummyJob extends AbstractExecutableJob implements Callable
{
   public DummyJob(final Map<String,Object> executionParams, final @NotNull Data jobName, final @Nullable List<JobResult> parentResults)
   {
      super(executionParams, jobName, parentResults);
   }

   @Override
   public Object call() throws Exception
   {
      getLogger().logInfo(Text.valueOf("Dummy task started at: " + DateTime.now().encode()));

      // The "duration" parameter is read as seconds and multiplied by 1000, so a value of 5L gives
      // 5000; a missing key means no wait at all.
      final long sleepTime = getExecutionParams().get("duration") == null ? 0 : (Long)getExecutionParams().get("duration") * 1000;
      ThreadUtil.sleep(sleepTime);

      // A true "throwsException" makes the job fail only after the full wait has passed.
      if ((Boolean)getExecutionParams().get("throwsException"))
         throw new JobExecutionException(Text.valueOf("DummyJobException"));

      return null;
   }

   @Override
   public JobShutdownBehaviour getExitState()
   {
      return JobShutdownBehaviour.NONE;
   }
}
