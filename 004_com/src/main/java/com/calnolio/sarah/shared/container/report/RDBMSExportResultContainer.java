package com.calnolio.sarah.shared.container.report;

/**
 * Result container of a successful RDBMS export: how many rows went to which database.
 */
public final class RDBMSExportResultContainer implements ReportResultContainer {

	private final int rowCount;
	private final String url;

	public RDBMSExportResultContainer(final int rowCount, final String url) {
		this.rowCount = rowCount;
		this.url = url;
	}

	public int getRowCount() {
		return rowCount;
	}

	public String getURL() {
		return url;
	}
}
