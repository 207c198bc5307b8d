// Stand-in for the maker's library com.calnolio.lisa.widgets.field: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.field;

public class DayField extends javax.swing.JTextField {

	public ln.base_data.time.point.Date getDate() {
		return null;
	}
}
