// Stand-in for the maker's library com.calnolio.lisa.widgets.memorychart: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.memorychart;

public class CalculatedMemoryUsageChart extends javax.swing.JPanel {

	public void setMemoryUsageProvider(java.awt.Component a, com.calnolio.lisa.widgets.memorychart.MemoryUsageProvider b) {
	}
}
