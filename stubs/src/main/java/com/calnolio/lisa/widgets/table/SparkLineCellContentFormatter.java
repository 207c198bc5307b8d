// Stand-in for the maker's library com.calnolio.lisa.widgets.table: formats a cell holding a number with its spark line.
package com.calnolio.lisa.widgets.table;

public class SparkLineCellContentFormatter implements LNCellContentFormatter {

	private final boolean showValue;
	private final boolean showSparkLine;

	public SparkLineCellContentFormatter(boolean showValue, boolean showSparkLine) {
		this.showValue = showValue;
		this.showSparkLine = showSparkLine;
	}

	/** The value's text, followed by its percentage as a bar of characters when the spark line is shown. */
	@Override
	public String toString(Object value) {
		if (!(value instanceof com.calnolio.lisa.widgets.util.SparkLineFormattedNumberWrapper)) {
			return value == null ? "" : value.toString();
		}
		com.calnolio.lisa.widgets.util.SparkLineFormattedNumberWrapper w = (com.calnolio.lisa.widgets.util.SparkLineFormattedNumberWrapper) value;
		StringBuilder sb = new StringBuilder();
		if (showValue) {
			sb.append(w.getNumber());
		}
		if (showSparkLine && w.getSparkLineModel() != null) {
			int filled = (int) Math.round(Math.max(0, Math.min(1, w.getSparkLineModel().getPercentage())) * 10);
			sb.append(sb.length() > 0 ? " " : "").append("\u2588".repeat(filled)).append("\u2591".repeat(10 - filled));
		}
		return sb.toString();
	}
}
