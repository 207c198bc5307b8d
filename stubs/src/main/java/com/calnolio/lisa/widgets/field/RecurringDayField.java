// Stand-in for the maker's library com.calnolio.lisa.widgets: a Swing text field for a recurring day.
package com.calnolio.lisa.widgets.field;

public class RecurringDayField extends javax.swing.JTextField {
}
