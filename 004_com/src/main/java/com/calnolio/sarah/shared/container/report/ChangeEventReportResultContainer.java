/*
 * Wraps the SimpleTableReport produced by a change event report run so it can travel as a
 * ReportResultContainer, which is Serializable; the getter returns the stored report unchanged.
 */
package com.calnolio.sarah.shared.container.report;

import com.calnolio.lisa.report.SimpleTableReport;

/**
 * Result container for executing a ChangeEventReport.
 *
 */
public final class ChangeEventReportResultContainer implements ReportResultContainer {

	private final SimpleTableReport changeEventReport;

	public ChangeEventReportResultContainer(final SimpleTableReport changeEventReport) {
		this.changeEventReport = changeEventReport;
	}

	public SimpleTableReport getChangeEventSimpleTableReport() {
		return changeEventReport;
	}
}
