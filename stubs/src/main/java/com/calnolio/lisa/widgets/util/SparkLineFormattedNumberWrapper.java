// Stand-in for the maker's library com.calnolio.lisa.widgets.util: a number shown in a cell together with its spark line.
package com.calnolio.lisa.widgets.util;

public class SparkLineFormattedNumberWrapper  {

	private final com.calnolio.lisa.util.FormattedNumber number;
	private final SparkLineModel sparkLineModel;

	public SparkLineFormattedNumberWrapper(com.calnolio.lisa.util.FormattedNumber number, SparkLineModel sparkLineModel) {
		this.number = number;
		this.sparkLineModel = sparkLineModel;
	}

	public com.calnolio.lisa.util.FormattedNumber getNumber() {
		return number;
	}

	public SparkLineModel getSparkLineModel() {
		return sparkLineModel;
	}

	@Override
	public String toString() {
		return String.valueOf(number);
	}
}
