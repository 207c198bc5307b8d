/*
 * Carries a consolidation report: its name, the raw report bytes and the object ID of a linked
 * business event, or NO_BUSINESS_EVENT (-1) when there is none.
 */
package com.calnolio.sarah.shared.container;

import java.io.Serializable;

import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;

public final class ConsolidationReportContainer implements Serializable {

	/** Value is used when a report has no business event attachment. */
	public static final long NO_BUSINESS_EVENT = -1L;

	private final Name reportName;
	private final long linkedBusinessEventOID;
	private final byte[] reportData;

	public ConsolidationReportContainer(
		@NotNull String reportName,
		long linkedBusinessEventOID,
		@NotNull byte[] reportData) {
		// The name string is converted with Name.safeValueOf. The byte array is kept as given, so
		// getReportData returns that same array and any change to it is shared.
		this.reportName = Name.safeValueOf(reportName);
		this.linkedBusinessEventOID = linkedBusinessEventOID;
		this.reportData = reportData;
	}

	@NotNull
	public Name getReportName() {
		return reportName;
	}

	public long getLinkedBusinessEventOID() {
		return linkedBusinessEventOID;
	}

	@NotNull
	public byte[] getReportData() {
		return reportData;
	}
}
