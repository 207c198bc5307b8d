/*
 * Serializable parameter holder that passes one MonthRange, fixed at construction, to a report
 * through ReportAdditionalParams.
 */
package com.calnolio.sarah.shared.container.report;

import com.calnolio.lisa.time.MonthRange;

public class MagnitudeReportAdditionalParams implements ReportAdditionalParams {

	private MonthRange monthRange;

	public MagnitudeReportAdditionalParams(MonthRange monthRange) {
		this.monthRange = monthRange;
	}

	public MonthRange getMonthRange() {
		return monthRange;
	}
}
