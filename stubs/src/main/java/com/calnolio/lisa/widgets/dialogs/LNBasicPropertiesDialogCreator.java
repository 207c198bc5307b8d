// Stand-in for the maker's library com.calnolio.lisa.widgets.dialogs: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.dialogs;

public class LNBasicPropertiesDialogCreator  {

	public static class BasicProperty {
		private final ln.base_data.text.Name name;
		private final ln.base_data.other.Symbol symbol;
		private final int rowFormatID;

		public BasicProperty(ln.base_data.text.Name name, ln.base_data.other.Symbol symbol, int rowFormatID) {
			this.name = name;
			this.symbol = symbol;
			this.rowFormatID = rowFormatID;
		}

		public ln.base_data.text.Name getName() {
			return name;
		}

		public ln.base_data.other.Symbol getSymbol() {
			return symbol;
		}

		public int getRowFormatID() {
			return rowFormatID;
		}
	}

	public static com.calnolio.lisa.widgets.dialogs.LNBasicPropertiesDialogCreator.BasicProperty showDialog(com.calnolio.lisa.ui.UIContext a, boolean b, boolean c, ln.base_data.text.Name d, ln.base_data.other.Symbol e, int f, ln.base_data.Data g, long h) {
		// Asks for the name (when editable) in a plain input dialog; symbol and row format stay as given. Null when cancelled.
		ln.ui_x.XWindow w = a == null ? null : a.getXWindow();
		java.awt.Component parent = w instanceof java.awt.Component ? (java.awt.Component) w : null;
		String current = d == null ? "" : d.stringValue();
		if (!b) {
			int answer = javax.swing.JOptionPane.showConfirmDialog(parent, current, String.valueOf(g), javax.swing.JOptionPane.OK_CANCEL_OPTION);
			return answer == javax.swing.JOptionPane.OK_OPTION ? new BasicProperty(d, e, f) : null;
		}
		Object entered = javax.swing.JOptionPane.showInputDialog(parent, null, String.valueOf(g), javax.swing.JOptionPane.PLAIN_MESSAGE, null, null, current);
		return entered == null ? null : new BasicProperty(ln.base_data.text.Name.valueOf(entered.toString()), e, f);
	}
}
