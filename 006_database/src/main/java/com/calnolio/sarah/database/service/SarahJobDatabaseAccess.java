/*
 * Supplies the job system with internal tasks and report export builders from the current model.
 * getLNInternalTasks collects a task for each fully configured internal task config. The two
 * nodeID methods look up a ReportNode by id and either read its name or build an export from its
 * config.
 */
package com.calnolio.sarah.database.service;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.sarah.database.model.IndexManager;
import com.calnolio.sarah.database.model.export.AbstractExportConfig;
import com.calnolio.sarah.database.report.ReportConfig;
import com.calnolio.sarah.database.report.ReportNode;
import com.calnolio.sarah.database.task.LNInternalTaskConfig;
import com.calnolio.sarah.server.model.export.ExportBuilder;
import com.calnolio.sarah.server.report.ReportExecutor;
import com.calnolio.sarah.server.service.database.JobDatabaseAccess;
import com.calnolio.sarah.server.task.LNInternalTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.imdb.DatabaseAccessExecutor;

import org.jetbrains.annotations.NotNull;

public class SarahJobDatabaseAccess implements JobDatabaseAccess {

  @Override
  public List<LNInternalTask> getLNInternalTasks(ProcessLogger proLog, DatabaseAccessExecutor executor) throws
          UserAbortedException {
    List<LNInternalTask> jobs = new ArrayList<>();
    Iterator<LNInternalTaskConfig> it = IndexManager.current().getLNinternalTaskConfigClassIndex().getAllElements();
    while (it.hasNext()) {
      LNInternalTaskConfig config = it.next();
      // Incomplete configs are skipped with a warning naming the task, so the returned list can be
      // shorter than the index or empty.
      if (config.isLNInternalTaskConfigured()) {
        jobs.add(config.getLNInternalTask(executor));
      }
      else {
        proLog.logWarning(UIText.textDE("Die Acme-interne Aufgabe '%1' wird nicht ausgeführt, da die Konfiguration unvollständig ist.").param("%1", config.getLNInternalTaskName()).build());
      }
    }
    return jobs;
  }

  @Override
  public String getNodeNameAsString(long nodeID) {
    // The id must denote a ReportNode; any other identifiable type fails the cast with
    // ClassCastException.
    ReportNode reportNode = (ReportNode) IdentifiableManager.current().getIdentifiableThrowRuntimeException(nodeID);
    return reportNode.getNameAsString();
  }

  @Override
  public ExportBuilder getExportBuilder(long nodeID, DatabaseAccessExecutor executor, @NotNull Data description) {
    ReportNode reportNode = (ReportNode) IdentifiableManager.current().getIdentifiableThrowRuntimeException(nodeID);
    ReportConfig config = reportNode.getConfig();
    // The report's config must be an AbstractExportConfig; an incomplete one stops with a
    // user-facing error before any builder is made.
    if (!((AbstractExportConfig) config).configurationComplete()) {
      throw new IllegalUserActionException(UIText.DE("Die Konfiguration ist unvollständig."));
    }
    // The builder receives a report executor created for an internal task from the given executor
    // and description, and the result is cast to ExportBuilder.
    return (ExportBuilder) config.createReportBuilder(ReportExecutor.createForLNInternalTask(executor, description));
  }
}
