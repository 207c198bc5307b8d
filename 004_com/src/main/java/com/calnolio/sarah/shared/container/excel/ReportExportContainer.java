/*
 * Pairs a report name with its raw bytes in a serializable holder; both are fixed at construction
 * and returned as stored.
 */
package com.calnolio.sarah.shared.container.excel;

import java.io.Serializable;

public class ReportExportContainer implements Serializable {

	private final String reportName;

	private final byte[] reportData;


	public ReportExportContainer(String reportName, byte[] reportData) {
		this.reportName = reportName;
		this.reportData = reportData;
	}


	public String getReportName() {
		return reportName;
	}


	public byte[] getReportData() {
		return reportData;
	}
}
