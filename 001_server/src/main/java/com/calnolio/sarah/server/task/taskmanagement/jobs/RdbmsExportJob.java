/*
 * Exports data to relational databases, once for each configured export node. For each
 * configuration, it loads the node's base IMDB and then runs a read access on that IMDB's
 * executor. Inside it, the job resolves the node name for a nested process logger, obtains an
 * export builder tagged with the job name, and generates the export. A generation that reports an
 * exception rethrows it from the read access.
 */
package com.calnolio.sarah.server.task.taskmanagement.jobs;

import com.calnolio.common.dom.taskmanagement.elements.RDBMSExportJobElement;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.sarah.server.model.export.ExportBuilder;
import com.calnolio.sarah.server.modelaccess.DatabaseUtils;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.modelaccess.SarahReadAccess;
import com.calnolio.sarah.server.service.database.JobDatabaseAccess;
import com.calnolio.sarah.server.task.taskmanagement.JobResult;
import com.calnolio.sarah.shared.container.report.ExceptionReportResultContainer;
import com.calnolio.sarah.shared.container.report.ReportResultContainer;
import com.calnolio.sarah.shared.taskmanagement.JobShutdownBehaviour;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.TextBlock;
import ln.imdb.ModuleIMDB;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Job for exporting to rdbmses
 */
class RdbmsExportJob extends AbstractExecutableJob<Object>
{
   /**
    * Filled from the "RDBMSExportContainer" parameter. Without it, the job only opens its
    * top-level logger and returns null.
    */
   private List<RDBMSExportJobElement.RDBMSExportConfigContainer> exportConfigs = new ArrayList<>();

   public RdbmsExportJob(final Map<String, Object> executionParams, final @NotNull Data jobName, final @Nullable List<JobResult> parentResults)
   {
      super(executionParams, jobName, parentResults);

      if (executionParams.containsKey("RDBMSExportContainer"))
         exportConfigs.addAll((List<RDBMSExportJobElement.RDBMSExportConfigContainer>)executionParams.get("RDBMSExportContainer"));
   }

   @Override
   public JobShutdownBehaviour getExitState()
   {
      return JobShutdownBehaviour.NONE;
   }

   @Override
   public Object call() throws Exception
   {
      final ProcessLogger logger = getLogger().logProcess(UIText.DE("Datenexport nach RDBMS durchführen"));

      // One-element arrays let the anonymous read access assign the builder and the logger,
      // because captured locals must be effectively final. Both are overwritten for each
      // configuration.
      final ExportBuilder[] builder = {null};
      final ProcessLogger[] partLogger = new ProcessLogger[1];
      for (final RDBMSExportJobElement.RDBMSExportConfigContainer nodeConf : exportConfigs)
      {
         final ModuleIMDB imdb = IMDBManager.instance().getBaseIMDB(nodeConf.getModelKey());
         DatabaseUtils.loadIMDBForExecution(imdb);

         SarahReadAccess dbA = new SarahReadAccess("-", "DBExportJob")
         {
            @Override
            public void execute() throws Exception
            {
               JobDatabaseAccess dba = JobDatabaseAccess.get();
               long oid = nodeConf.getOID();

               partLogger[0] = logger.logProcess(TextBlock.safeValueOf(dba.getNodeNameAsString(oid)));
               builder[0] = dba.getExportBuilder(oid, imdb.getDatabaseAccessExecutor(), RdbmsExportJob.this.getJobName());
               ReportResultContainer cont = builder[0].generate(partLogger[0], null);
               // An error result becomes a thrown exception, so the failure leaves execute instead
               // of being returned as a normal report.
               if (cont instanceof ExceptionReportResultContainer)
                  throw ((ExceptionReportResultContainer)cont).getException();
            }
         };

         imdb.getDatabaseAccessExecutor().execute(dbA);
      }

      return null;
   }
}
