// Stand-in for the maker's library com.calnolio.lisa.widgets: asks for the name of an element in a Swing input dialog (a confirmation when the name is not editable); symbol and row format stay as given; an emptied name is refused and asked again; null when cancelled.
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

	public static com.calnolio.lisa.widgets.dialogs.LNBasicPropertiesDialogCreator.BasicProperty showDialog(com.calnolio.lisa.ui.UIContext uiContext, boolean nameEditable, boolean symbolEditable, ln.base_data.text.Name name, ln.base_data.other.Symbol symbol, int rowFormatID, ln.base_data.Data title, long objectID) {
		// Asks for the name (when editable) in a plain input dialog; symbol and row format stay as given. Null when cancelled.
		// An emptied name is refused, as the rename query does, and the dialog asks again.
		ln.ui_x.XWindow w = uiContext == null ? null : uiContext.getXWindow();
		java.awt.Component parent = w instanceof java.awt.Component ? (java.awt.Component) w : null;
		String current = name == null ? "" : name.stringValue();
		if (!nameEditable) {
			int answer = javax.swing.JOptionPane.showConfirmDialog(parent, current, String.valueOf(title), javax.swing.JOptionPane.OK_CANCEL_OPTION);
			return answer == javax.swing.JOptionPane.OK_OPTION ? new BasicProperty(name, symbol, rowFormatID) : null;
		}
		Object entered = current;
		while ((entered = javax.swing.JOptionPane.showInputDialog(parent, null, String.valueOf(title), javax.swing.JOptionPane.PLAIN_MESSAGE, null, null, entered)) != null && entered.toString().isEmpty()) {
			com.calnolio.lisa.widgets.LNOptionPane.showErrorMessage(w, title, ln.base_data.i18n.UIText.DE("Bitte geben Sie einen Namen ein!"));
		}
		return entered == null ? null : new BasicProperty(ln.base_data.text.Name.valueOf(entered.toString()), symbol, rowFormatID);
	}
}
