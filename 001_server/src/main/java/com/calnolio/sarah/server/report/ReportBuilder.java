package com.calnolio.sarah.server.report;

import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.sarah.shared.container.report.ReportAdditionalParams;
import com.calnolio.sarah.shared.container.report.ReportResultContainer;

/**
 * generate may end with UserAbortedException instead of a result, so callers must handle an abort
 * as well as a returned container.
 */
public interface ReportBuilder {

	/**
	 * Generates the report and creates a corresponding ReportResultContainer for the generated file(s) 
	 * @param processLogger A reference to the current ProcessLogger
	 * @param reportParams Additional parameters that the builder might need to generate the report
	 * @return The ReportResultContainer that provides information on the generated report's file 
	 */
    ReportResultContainer generate(ProcessLogger processLogger, ReportAdditionalParams reportParams)  throws UserAbortedException;
}
