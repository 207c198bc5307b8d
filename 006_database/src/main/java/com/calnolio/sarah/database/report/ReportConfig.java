/*
 * Contract for a persistent report configuration. It builds the report builder for an executor,
 * moves its settings to and from UI panel maps and XML, copies itself onto another node, names its
 * report type by meta info ID, and states the permissions it needs and whether a run can be
 * aborted.
 */
package com.calnolio.sarah.database.report;

import com.calnolio.sarah.server.report.ReportBuilder;
import com.calnolio.sarah.server.report.ReportExecutor;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;
import com.calnolio.sarah.shared.misc.NodePermissionContainer;

import java.util.Map;

import ln.imdb.Persistent;
import ln.xml.LNElement;

@Persistent()
public abstract interface ReportConfig
{

    public abstract ReportBuilder createReportBuilder(ReportExecutor executor);

    public abstract DPSectionJavaClassNameInfo getDPSectionJavaClassNames();

    public abstract void fillPanelData(Map<String, Object> map);

    public abstract void setPanelData(Map<String, Object> map);

    public abstract LNElement getLNXMLElement(String nodeType);

    public abstract ReportConfig createCopy(ReportNode node);

    public abstract int getReportMetaInfoID();

    public abstract void kill();

    public abstract NodePermissionContainer getNodePermissionContainer();

    public abstract boolean isAbortable();
}
