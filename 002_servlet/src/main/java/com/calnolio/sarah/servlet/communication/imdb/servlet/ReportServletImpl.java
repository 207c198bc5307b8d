/*
 * Remote entry points for reports. One method runs the report configured on a ReportNode for the
 * calling session and returns its result container, and the other creates a new report node under
 * a folder node. The report run loads the session's customer class files, builds a ReportBuilder
 * from the node's config and, for abortable reports, wraps the parameters so the run can check
 * this servlet's abort state.
 */
package com.calnolio.sarah.servlet.communication.imdb.servlet;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.sarah.base.customerprogram.CustomerProgramFileManagerBase;
import com.calnolio.sarah.database.model.tree.FolderNode;
import com.calnolio.sarah.database.report.ExportAdditionalParams;
import com.calnolio.sarah.database.report.ReportConfig;
import com.calnolio.sarah.database.report.ReportNode;
import com.calnolio.sarah.server.report.ReportBuilder;
import com.calnolio.sarah.server.report.ReportExecutor;
import com.calnolio.sarah.server.session.LNFCSession;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.ReportServlet;
import com.calnolio.sarah.shared.container.report.ReportAdditionalParams;
import com.calnolio.sarah.shared.container.report.ReportResultContainer;

import ln.base_data.text.NameData;

public class ReportServletImpl extends AbstractIMDBServlet implements ReportServlet {
    public ReportResultContainer executeReadingCreateReport(long reportNodeID, ReportAdditionalParams additionalParams) throws ServerAccessException {
        LNFCSession session = (LNFCSession)this.getSession();
        ReportNode p = (ReportNode)IdentifiableManager.current().getIdentifiableThrowRuntimeException(reportNodeID);
        ReportConfig config = p.getConfig();
        // The class files for the session's model key are loaded before the builder is created
        // from the config.
        CustomerProgramFileManagerBase.ensureClassFilesLoaded(null, session.getModelKey());
        ReportBuilder rb = config.createReportBuilder(ReportExecutor.createForSessionAccess(session));
        // For abortable reports the caller's parameters are wrapped together with
        // this::isPleaseAbort, which lets generation check the abort request while it runs. Other
        // reports get the parameters unchanged.
        if (config.isAbortable()) {
            additionalParams = new ExportAdditionalParams(this::isPleaseAbort, additionalParams);
        }

        try {
            return rb.generate(ProcessLogger.EMPTY, additionalParams);
        } catch (UserAbortedException e) {
            throw new ServerAccessException(e);
        }
    }

    public void createReportNode(int reportType, long parentNodeID, NameData name) throws ServerAccessException {
        try {
            // The report node is built before the parent is resolved, so an unknown parent ID
            // throws ServerAccessException after construction but before anything is attached or
            // named.
            ReportNode rn = new ReportNode(reportType);
            FolderNode parent = (FolderNode)IdentifiableManager.current().getIdentifiable(parentNodeID);
            parent.addChild(rn);
            rn.setName(name);
        } catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }
    }
}
