/*
 * Keeps the report manager of the current model root in step with the available report IDs. One
 * method registers a single ID after validating it. Another registers every known report meta info
 * that is not yet listed, and a reader returns the registered ID list.
 */
package com.calnolio.sarah.servlet.communication.imdb.servlet.report;

import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.report.ReportManager;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.ReportManagerServlet;
import com.calnolio.sarah.shared.container.report.ReportMetaInfo;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The implementation of the {@link com.calnolio.sarah.shared.communication.servlet.imdb.ReportManagerServlet}.
 */
public class ReportManagerServletImpl extends AbstractIMDBServlet implements ReportManagerServlet {
  @Override
  public boolean updateReportManagerWith(int reportID) {
    final ReportManager reportManager = ModelRoot.current().getReportManager();
    boolean result;
    // An invalid ID is rejected with false and nothing is added. For a valid ID, this method does
    // not check whether it is already registered.
    if (!reportManager.isValidID(reportID)) {
      result = false;
    } else {
      reportManager.addReport(reportID);
      result = true;
    }
    return result;
  }

  @Override
  public void updateReportManagerWithAllReports() {
    final ReportManager reportManager = ModelRoot.current().getReportManager();
    // Read once before the loop, and each meta info ID is tested for membership in this list.
    List<Integer> registeredReports = reportManager.getReportIDList();
    //Now get all report file descriptors
    for (ReportMetaInfo metaInfo : ReportMetaInfo.getALLReportMetaInfos(false)) {
      //Now register all reports that are available but not currently registered
      if (!registeredReports.contains(metaInfo.getID())) reportManager.addReport(metaInfo.getID());
    }
  }

  @NotNull
  @Override
  public List readRegisteredReportsMetaInfoIDList() {
    // Returns the manager's list as it is; the raw List type matches the interface signature.
    return ModelRoot.current().getReportManager().getReportIDList();
  }
}
