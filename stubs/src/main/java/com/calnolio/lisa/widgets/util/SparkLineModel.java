// Stand-in for the maker's library com.calnolio.lisa.widgets.util: what a small in-cell chart (spark line) shows: its kind, alignment, percentage and distribution.
package com.calnolio.lisa.widgets.util;

public interface SparkLineModel  {

	enum SparkLineType {
		Line, Bar, Percentage_Bar, Distribution_Bar
	}

	enum SparkLineAlignment {
		VALUE_SPARKLINE, SPARKLINE_VALUE, SPARKLINE_ONLY
	}

	SparkLineType getSparkLineType();

	SparkLineAlignment getSparkLineAlignment();

	int getDistributionCount();

	double getDistributionValueAt(int index);

	java.awt.Color getDistributionColor(int index);

	double getPercentage();

	java.awt.Color getPercentageColor();
}
