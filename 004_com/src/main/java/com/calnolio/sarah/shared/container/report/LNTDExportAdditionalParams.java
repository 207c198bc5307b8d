/*
 * Serializable parameter holder for the LNTD export, carrying a target file name and a MonthRange
 * that are set once in the constructor and only read afterwards.
 */
package com.calnolio.sarah.shared.container.report;

import com.calnolio.lisa.time.MonthRange;

public class LNTDExportAdditionalParams implements ReportAdditionalParams {

	private String filename;
	private MonthRange monthRange;

	public LNTDExportAdditionalParams(String filename, MonthRange monthRange) {
		this.filename = filename;
		this.monthRange = monthRange;
	}

	public String getFilename() {
		return filename;
	}

	public MonthRange getMonthRange() {
		return monthRange;
	}

}
