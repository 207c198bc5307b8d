package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Create;
import com.calnolio.sarah.shared.communication.framework.annotation.ExecuteReading;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;
import com.calnolio.sarah.shared.container.report.ReportAdditionalParams;
import com.calnolio.sarah.shared.container.report.ReportResultContainer;

import ln.base_data.text.NameData;

@Servlet(354)
public interface ReportServlet extends PackagedResponseServlet {
	/**
	* Creates and returns a ReportResultContainer that is needed in
	* the client to access the report result.
	* @param reportOID the OID of a report
	* 
	* @return the a <code>ReportResultContainer</code>. Each and every report
	* result can be represented using an instance of the ReportResultContainer
	* class.
	*/
	@ExecuteReading
	@MethodKey(64)
	public ReportResultContainer executeReadingCreateReport(long reportOID, ReportAdditionalParams params) 
			throws ServerAccessException;
	
/**
	* The number of parameters of the servlet method means number of attributes plus the node
	* @param nodeOid The OID of the node the children are attached to
	* @param reportID The unique ID of the registered report to be rendered as children of the node specified at startup
	* @param nameData The node name derived from resources bundle
	*/
	@Create
	@MethodKey(1588)
	public void createReportNode(int reportID, long nodeOid, NameData nameData)throws ServerAccessException;
}
