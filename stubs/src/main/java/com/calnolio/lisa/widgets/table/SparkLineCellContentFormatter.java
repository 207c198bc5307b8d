// Stand-in for the maker's library com.calnolio.lisa.widgets.table: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.table;

public class SparkLineCellContentFormatter  {

	public SparkLineCellContentFormatter(boolean a, boolean b) {
	}
}
