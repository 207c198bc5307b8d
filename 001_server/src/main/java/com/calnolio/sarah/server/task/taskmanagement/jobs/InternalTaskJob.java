/*
 * Runs the internal tasks stored in a set of databases, chosen once at construction from the
 * execution parameters. For each database, the call loads its base IMDB and reads the task list
 * through an unblocked read access on that database's own executor. It then runs the tasks one by
 * one, each under its own nested process logger below a per-database logger. Exceptions thrown by
 * a task are not caught here, so they leave call and end the whole run.
 */
package com.calnolio.sarah.server.task.taskmanagement.jobs;

import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.lisa.widgets.processlogger.ProcessLoggerErrorLevel;
import com.calnolio.sarah.server.modelaccess.DatabaseUtils;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.modelaccess.SarahUnblockedReadAccess;
import com.calnolio.sarah.server.service.database.JobDatabaseAccess;
import com.calnolio.sarah.server.task.LNInternalTask;
import com.calnolio.sarah.server.task.taskmanagement.JobResult;
import com.calnolio.sarah.shared.taskmanagement.JobShutdownBehaviour;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.TextBlock;
import ln.imdb.ModuleIMDB;
import ln.imdb.string.ModelKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the CalnoLio-internal tasks stored in each selected database.
 */
class InternalTaskJob extends AbstractExecutableJob<Void>
{
   /**
    * Databases to process. It stays empty when "useAllDatabases" is false and no "modelKeys" are
    * given, and call then does nothing but open its logger.
    */
   private List<ModelKey> modelKeys = new ArrayList<>();

   public InternalTaskJob(final Map<String,Object> executionParams, final @NotNull Data jobName, final @Nullable List<JobResult> parentResults)
   {
      super(executionParams, jobName, parentResults);

      // Only an explicit false restricts the run to the supplied keys. A missing "useAllDatabases"
      // entry, or true, selects every key known to the IMDB manager, copied into a new list.
      if (executionParams.containsKey("useAllDatabases") && (boolean)executionParams.get("useAllDatabases") == false)
      {
         if (executionParams.containsKey("modelKeys"))
            modelKeys = (List<ModelKey>)executionParams.get("modelKeys");
      }
      else
         modelKeys = new ArrayList<>(IMDBManager.instance().getModelKeys());
   }

   @Override
   public JobShutdownBehaviour getExitState()
   {
      return JobShutdownBehaviour.NONE;
   }

   @Override
   public Void call() throws Exception
   {
      final ProcessLogger pl = getLogger().logProcess( UIText.DE("CalnoLio-interne Aufgaben durchführen"));

      for (ModelKey mk : modelKeys)
      {
         final ModuleIMDB imdb = IMDBManager.instance().getBaseIMDB(mk);
         // Loading comes before the task read in runInternalTasks, which goes through this IMDB's
         // executor.
         DatabaseUtils.loadIMDBForExecution(imdb);

         final ProcessLogger partLogger = pl.logProcess(TextBlock.safeValueOf(imdb.getModuleKey().toString()));
         runInternalTasks(imdb, partLogger);
      }

      return null;
   }

   private void runInternalTasks(final ModuleIMDB imdb, final ProcessLogger partLogger) throws Exception
   {
      // Errors logged below this database's logger are recorded as warnings.
      partLogger.getProcessLogElement().setLogErrorsAsWarning(true);

      Callable<List<LNInternalTask>> callable = () -> JobDatabaseAccess.get().getLNInternalTasks(partLogger, imdb.getDatabaseAccessExecutor());
      SarahUnblockedReadAccess<List<LNInternalTask>> dbaccess = SarahUnblockedReadAccess.createSarahUnblockedReadAccess("-", "LN.Internal Job", callable);
      // The read runs on the database's own executor. An empty result logs a note and skips to the
      // next database.
      List<LNInternalTask> internalTasks = imdb.getDatabaseAccessExecutor().execute(dbaccess);
      if (internalTasks.isEmpty())
      {
         partLogger.logInfo(UIText.DE("Es sind keine CalnoLio-internen Aufgaben vorhanden."));
         return;
      }

      for (LNInternalTask internalTask : internalTasks)
      {
         final ProcessLogger partLogger2 = partLogger.logProcess(UIText.textDE("Ausführen der CalnoLio-internen Aufgabe '%1'").param("%1", internalTask.getName()).build());
         internalTask.execute(partLogger2);
         // Add a summary entry when the task logged warnings or errors
         if (partLogger2.getProcessLogElement().getErrorLevel() == ProcessLoggerErrorLevel.WARNING)
            partLogger2.logWarning(UIText.DE("Bei der Ausführung sind Warnungen aufgetreten."));

         // Tested separately from the warning case; error levels other than WARNING and ERROR add
         // no summary line.
         if (partLogger2.getProcessLogElement().getErrorLevel() == ProcessLoggerErrorLevel.ERROR)
            partLogger2.logError(UIText.DE("Bei der Ausführung sind Fehler aufgetreten."));
      }
   }
}
