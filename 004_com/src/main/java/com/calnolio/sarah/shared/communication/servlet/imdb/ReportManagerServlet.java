package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.annotation.Update;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

import java.util.List;

import org.jetbrains.annotations.NotNull;

@Servlet(357)
public interface ReportManagerServlet extends PackagedResponseServlet {
	/**
	* Updates the ReportManager with a report defined by it report ID. The named reports
	* create all attributes and other reference objects that are needed for the report.meta info objects.
	* These attributes will be returned as a container to
	* the component that calls this method. This container is then used to generate
	* a type safe API for each of the reports.
	* @param reportID the ID of the report
	* @return true if this report was successfully updated
	*/
	@Update
	@MethodKey(113)
	public boolean updateReportManagerWith(int reportID) throws ServerAccessException;
	
	/**
	 * Updates the ReportManager with all reports defined in the Sarah-client jar file.
	 */
	@Update
	@MethodKey(114)
	public void updateReportManagerWithAllReports() throws ServerAccessException;
	
	/**
	 * @return The IDs of the reports, which are registered.
	 */
	@Read
	@MethodKey(115)
	public @NotNull List readRegisteredReportsMetaInfoIDList() throws ServerAccessException;
}
