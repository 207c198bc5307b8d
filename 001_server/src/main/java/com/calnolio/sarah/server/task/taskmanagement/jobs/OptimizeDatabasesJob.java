/*
 * Optimizes a set of file-based databases one after another, chosen at construction from the
 * execution parameters. For each database, it blocks the whole server with a message naming that
 * database and runs the optimization. It then writes the paths, sizes and modification times of
 * the newest snapshot and transaction files into the process log's debug details, and unblocks the
 * server in every case. Database and timeout errors are logged, and the next database is
 * processed; any runtime exception is logged and ends the job.
 */
package com.calnolio.sarah.server.task.taskmanagement.jobs;

import com.calnolio.lisa.time.LisaTimeUtil;
import com.calnolio.lisa.util.filehandling.FileUtil;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.task.taskmanagement.JobResult;
import com.calnolio.sarah.shared.taskmanagement.JobShutdownBehaviour;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.imdb.Database;
import ln.imdb.DatabaseException;
import ln.imdb.ExecutionOption;
import ln.imdb.FileBasedDatabase;
import ln.imdb.FileModuleIMDB;
import ln.imdb.TimeoutException;
import ln.imdb.string.ModelKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class OptimizeDatabasesJob extends AbstractExecutableJob<Void>
{
   private final List<ModelKey> modelKeys;

   public OptimizeDatabasesJob(final Map<String,Object> executionParams, final @NotNull Data jobName, final @Nullable List<JobResult> parentResults)
   {
      super(executionParams, jobName, parentResults);

      // A missing "useAllDatabases" entry counts as true. Only an explicit false limits the run to
      // "modelKeys", which defaults to an empty list.
      final boolean useAllDatabases = !executionParams.containsKey("useAllDatabases") || (boolean)executionParams.get("useAllDatabases");
      if (useAllDatabases)
         modelKeys = IMDBManager.instance().getModelKeys();
      else
         modelKeys = executionParams.containsKey("modelKeys") ? (List<ModelKey>)executionParams.get("modelKeys") : new ArrayList<>();
   }

   @Override
   public Void call() throws Exception
   {
      final ProcessLogger pl = getLogger().logProcess(UIText.DE("Datenbankoptimierung durchführen"));

      for (ModelKey mk : modelKeys)
         optimizeDatabase(pl, IMDBManager.instance().getDatabase(mk));

      return null;
   }

   @Override
   public JobShutdownBehaviour getExitState()
   {
      return JobShutdownBehaviour.NONE;
   }

   private void optimizeDatabase(final ProcessLogger parentPl, final Database db) throws InterruptedException, UserAbortedException
   {
      final ProcessLogger partLogger = parentPl.logProcess(UIText.textDE("Datenbankoptimierung für '%1'").param("%1", Text.safeValueOf(db.toString())).build());

      // Blocking happens just before the try, so the finally clause pairs every block with an
      // unblock, even when optimization throws.
      IMDBManager.instance().blockServer(UIText.textDE("Die Datenbank '%1' ist gesperrt, da sie zurzeit optimiert wird. Bitte versuchen Sie es später noch einmal!")
             .param("%1", Text.safeValueOf(db.getModelKey().toString())).build());
      try
      {
         db.optimize(ExecutionOption.CANCEL);
         // The cast requires a FileBasedDatabase; any other type raises a ClassCastException,
         // which the runtime handler below logs and rethrows.
         logDatabaseFiles(partLogger, (FileBasedDatabase)db);
      }
      catch (DatabaseException | TimeoutException e)
      {
         // Swallowed after logging, so the loop in call moves on to the next database.
         partLogger.logError(e);
      }
      catch (RuntimeException re)
      {
         partLogger.logError(re);
         throw re;
      }
      finally
      {
         IMDBManager.instance().unblockServer();
      }
   }

   private void logDatabaseFiles(final ProcessLogger partLogger, final FileBasedDatabase database)
   {
      final StringBuilder details = new StringBuilder();
      database.getIMDBs(true).forEach(imdb -> {
         try
         {
            // Only the newest existing snapshot of each IMDB is reported: its log and index files,
            // then the log and index of its last transaction, if there is one.
            final FileModuleIMDB.ImdbSnapshot imdbSnapshot = ((FileModuleIMDB) imdb).existingSnapshots().last();
            appendFileInfo(imdbSnapshot.snapshot().logFile().file(), details);
            appendFileInfo(imdbSnapshot.snapshot().indexFile().file(), details);
            imdbSnapshot.transactionList().lastAsOptional().ifPresent(last -> {
               appendFileInfo(last.logFile().file(), details);
               appendFileInfo(last.indexFile().file(), details);
            });
         }
         catch (DatabaseException e)
         {
            // The lambda can't throw the checked DatabaseException, so it is wrapped. As a
            // RuntimeException, it reaches optimizeDatabase's runtime handler and stops the job.
            throw new IllegalStateException(e);
         }});
      partLogger.setDebugDetails(TextBlock.safeValueOf(details.toString()));
   }

   private void appendFileInfo(final File idxFile, final StringBuilder details)
   {
      // Files that don't exist are skipped. Each existing one adds a line "path, size ..., last
      // modified ..." with a readable size and a formatted timestamp.
      if (idxFile.exists())
      {
         details.append(idxFile)
                .append(", size ")
                .append(FileUtil.toReadableFilesizeString(idxFile.length()))
                .append(", last modified ")
                .append(LisaTimeUtil.getFormattedTimeStamp(idxFile.lastModified()))
                .append("\n");
      }
   }
}
